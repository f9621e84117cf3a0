-- Itens da NR 10 (Segurança em Instalações e Serviços em Eletricidade), asset NR_10.db3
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

INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (1, 10, '10.1', '10', '<p><span class="numItem">10.1</span> Objetivo e campo de aplicação.</p>', 0, 0, '<p><b>OBJETIVO E CAMPO DE APLICAÇÃO</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (2, 10, '10.1.1', '10.1', '<p><span class="numItem">10.1.1</span> Esta Norma fixa requisitos e condições mínimas para a adoção de medidas de controle e sistemas preventivos que garantam a segurança e a saúde dos trabalhadores que atuam em instalações elétricas ou próximos a elas.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (3, 10, '10.1.2', '10.1', '<p><span class="numItem">10.1.2</span> <span class="tachado">Esta Norma não se aplica às instalações provisórias de canteiros de obra.</span></p>', 1, 1, NULL, '<p class="alteradoVermelho">(Item revogado.)</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (4, 10, '10.2', '10', '<p><span class="numItem">10.2</span> Medidas de controle.</p>', 0, 0, '<p><b>MEDIDAS DE CONTROLE</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (5, 10, '10.2.1', '10.2', '<p><span class="numItem">10.2.1</span> Em toda intervenção em instalações elétricas devem ser adotadas medidas preventivas de controle do risco elétrico.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (6, 10, '10.2.2', '10.2', '<p><span class="numItem">10.2.2</span> As empresas devem manter esquemas unifilares atualizados das suas instalações elétricas, com as especificações do sistema de aterramento e dos dispositivos de proteção.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (7, 10, '10.2.3', '10.2', '<p><span class="numItem">10.2.3</span> O prontuário de instalações elétricas deve reunir, no mínimo:</p><p><span class="subLetra">a)</span>os procedimentos e instruções de segurança;</p><p><span class="subLetra">b)</span>os resultados das inspeções realizadas.</p>', 1, 0, NULL, '<p class="alterado">Nota: o prontuário deve ficar à disposição dos trabalhadores envolvidos.</p>');
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (8, 10, '10.3', '10', '<p><span class="numItem">10.3</span> Segurança em instalações elétricas desenergizadas.</p>', 0, 0, '<p><b>INSTALAÇÕES DESENERGIZADAS</b></p>', NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (9, 10, '10.3.1', '10.3', '<p><span class="numItem">10.3.1</span> Só se consideram desenergizadas as instalações liberadas para trabalho após, nesta ordem:</p><p><span class="subNumero">I</span>seccionamento;</p><p><span class="subNumero">II</span>impedimento de reenergização;</p><p><span class="subNumero">III</span>constatação da ausência de tensão;</p><p><span class="subNumero">IV</span>instalação de aterramento temporário.</p>', 1, 0, NULL, NULL);
INSERT INTO ItemNorma (_id, Norma, Numero, numeroPai, Texto, Folha, Revogado, Sessao, TextoAdicional) VALUES (10, 10, '10.3.2', '10.3', '<p><span class="numItem">10.3.2</span> A reenergização deve seguir a sequência inversa, com a retirada prévia das ferramentas e dos trabalhadores não envolvidos.</p>', 1, 0, NULL, '<p class="alterado">Redação alterada: incluída a retirada prévia das ferramentas.</p>');
