-- Itens da NR 35 (Trabalho em Altura), asset NR_35.db3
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

INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (1, 35, '35.1', '35', '<p><span class="numItem">35.1</span> Objetivo e campo de aplicação.</p>', 0, 0, '<p><b>OBJETIVO E CAMPO DE APLICAÇÃO</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (2, 35, '35.1.1', '35.1', '<p><span class="numItem">35.1.1</span> Esta Norma fixa requisitos mínimos e medidas de proteção para o trabalho em altura, abrangendo o planejamento, a organização e a execução.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (3, 35, '35.1.2', '35.1', '<p><span class="numItem">35.1.2</span> Considera-se trabalho em altura toda atividade realizada acima de 2,00 m do nível inferior em que haja risco de queda.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (4, 35, '35.1.3', '35.1', '<p><span class="numItem">35.1.3</span> <span class="tachado">Esta Norma aplica-se apenas às obras de construção.</span></p>', 1, 1, NULL, '<p class="alteradoVermelho">(Item revogado.)</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (5, 35, '35.2', '35', '<p><span class="numItem">35.2</span> Responsabilidades.</p>', 0, 0, '<p><b>RESPONSABILIDADES</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (6, 35, '35.2.1', '35.2', '<p><span class="numItem">35.2.1</span> Cabe ao empregador:</p><p><span class="subLetra">a)</span>garantir a adoção das medidas de proteção previstas nesta Norma;</p><p><span class="subLetra">b)</span>realizar a análise de risco antes do início dos serviços.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (7, 35, '35.2.2', '35.2', '<p><span class="numItem">35.2.2</span> Cabe aos trabalhadores cumprir as disposições sobre trabalho em altura e interromper a atividade sempre que houver risco grave e iminente.</p>', 1, 0, NULL, '<p class="alterado">Nota: a interrupção deve ser comunicada de imediato ao superior hierárquico.</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (8, 35, '35.3', '35', '<p><span class="numItem">35.3</span> Sistemas de proteção contra quedas.</p>', 0, 0, '<p><b>SISTEMAS DE PROTEÇÃO CONTRA QUEDAS</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (9, 35, '35.3.1', '35.3', '<p><span class="numItem">35.3.1</span> O cinto de segurança tipo paraquedista deve ser usado em toda atividade com risco de queda.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (10, 35, '35.3.2', '35.3', '<p><span class="numItem">35.3.2</span> O cinto deve estar ligado a um ponto de ancoragem inspecionado e capaz de resistir aos esforços de uma queda.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (11, 35, '35.3.3', '35.3', '<p><span class="numItem">35.3.3</span> Os equipamentos devem ser inspecionados antes de cada uso, e os danificados, retirados de serviço.</p>', 1, 0, NULL, NULL);
