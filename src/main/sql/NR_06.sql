-- Itens da NR 06 (Equipamento de Proteção Individual - EPI), asset NR_06.db3
-- Norma guarda Normas._id; numeroPai do primeiro nível é o número da norma sem zero à esquerda.

CREATE TABLE ItemNorma (
	_id INTEGER PRIMARY KEY,
	Norma INTEGER,
	Numero TEXT,
	numeroPai TEXT,
	Texto TEXT,
	Folha INTEGER,
	Revogado INTEGER,
	Sessao TEXT,
	TextoAdicional TEXT
);

INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (1, 6, '6.1', '6', '<p><span class="numItem">6.1</span> Disposições gerais.</p>', 0, 0, '<p><b>DISPOSIÇÕES GERAIS</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (2, 6, '6.1.1', '6.1', '<p><span class="numItem">6.1.1</span> Considera-se Equipamento de Proteção Individual - EPI todo dispositivo de uso individual destinado a proteger o trabalhador contra riscos à sua segurança e à sua saúde.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (3, 6, '6.1.2', '6.1', '<p><span class="numItem">6.1.2</span> O EPI só pode ser vendido ou utilizado com a indicação do Certificado de Aprovação - CA.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (4, 6, '6.2', '6', '<p><span class="numItem">6.2</span> Responsabilidades do empregador.</p>', 0, 0, '<p><b>RESPONSABILIDADES DO EMPREGADOR</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (5, 6, '6.2.1', '6.2', '<p><span class="numItem">6.2.1</span> Cabe ao empregador, quanto ao EPI:</p><p><span class="subLetra">a)</span>fornecê-lo gratuitamente, adequado ao risco da atividade;</p><p><span class="subLetra">b)</span>exigir o seu uso;</p><p><span class="subLetra">c)</span>substituí-lo quando danificado ou extraviado.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (6, 6, '6.2.2', '6.2', '<p><span class="numItem">6.2.2</span> <span class="tachado">Registrar o fornecimento do EPI somente em livro próprio.</span></p>', 1, 1, NULL, '<p class="alteradoVermelho">(Item revogado.)</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (7, 6, '6.3', '6', '<p><span class="numItem">6.3</span> Responsabilidades do trabalhador.</p>', 0, 0, '<p><b>RESPONSABILIDADES DO TRABALHADOR</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (8, 6, '6.3.1', '6.3', '<p><span class="numItem">6.3.1</span> Cabe ao trabalhador usar o EPI apenas para a finalidade a que se destina, responsabilizar-se pela sua guarda e conservação e comunicar ao empregador qualquer alteração que o torne impróprio para uso.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (9, 6, '6.4', '6', '<p><span class="numItem">6.4</span> Lista de EPI conforme a parte do corpo protegida.</p>', 0, 0, '<p><b>LISTA DE EPI</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (10, 6, '6.4.1', '6.4', '<p><span class="numItem">6.4.1</span> Proteção dos membros superiores: luvas contra agentes cortantes, térmicos, químicos e elétricos.</p>', 1, 0, NULL, '<p class="alterado">Nota: a escolha do modelo deve considerar o risco identificado na atividade.</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (11, 6, '6.4.2', '6.4', '<p><span class="numItem">6.4.2</span> Proteção dos membros inferiores: calçado de segurança contra impactos, perfurações e umidade.</p>', 1, 0, NULL, NULL);
