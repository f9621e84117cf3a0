-- Banco principal do MobNR (asset mobnr.db3)
-- Um comando por linha terminada em ponto e virgula.

CREATE TABLE Usuario (
	empresa TEXT,
	login TEXT,
	senha TEXT,
	nomeEmpresa TEXT,
	nomeUsuario TEXT,
	dataUltimaSincronizacao TEXT
);

CREATE TABLE Suporte (
	_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
	chave TEXT,
	valor TEXT
);

CREATE TABLE Normas (
	_id INTEGER PRIMARY KEY,
	Numero TEXT,
	Sigla TEXT,
	Nome TEXT,
	Favorita INTEGER,
	Ordem INTEGER,
	Revogada INTEGER,
	Versao INTEGER,
	UltimaAtualizacao TEXT
);

CREATE TABLE Local (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	titulo TEXT,
	endereco TEXT,
	bairro TEXT,
	cidade TEXT,
	uf TEXT,
	qtdFuncionarios INTEGER
);

CREATE TABLE Ocorrencia (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	iuOcorrencia TEXT,
	codigoLocal INTEGER,
	data TEXT,
	detalhesLocal TEXT,
	descricao TEXT,
	status INTEGER,
	dataCadastro TEXT,
	relatorio INTEGER,
	multaMaxima TEXT,
	multaMinima TEXT,
	multaMaximaReal TEXT,
	multaMinimaReal TEXT
);

CREATE TABLE OcorrenciaFoto (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	idOcorrencia INTEGER,
	imagem BLOB
);

CREATE TABLE OcorrenciaNorma (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	idOcorrencia INTEGER,
	data TEXT,
	itemNorma TEXT,
	norma INTEGER,
	texto TEXT
);

CREATE TABLE StatusAgenda (
	_id INTEGER PRIMARY KEY,
	descricao TEXT,
	cor TEXT,
	ativo INTEGER
);

CREATE TABLE Agenda (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	descricao TEXT,
	data TEXT,
	status INTEGER,
	resposta TEXT,
	sincronizado INTEGER,
	dataAtualizacaoUsuario TEXT,
	dataAtualizacaoServidor TEXT,
	idOcorrencia INTEGER,
	idUsuario INTEGER,
	idAcao INTEGER
);

INSERT INTO StatusAgenda (_id, descricao, cor, ativo) VALUES (1, 'Não resolvido', '#CC3333', 1);
INSERT INTO StatusAgenda (_id, descricao, cor, ativo) VALUES (2, 'Resolvido', '#339933', 1);

INSERT INTO Normas (_id, Numero, Sigla, Nome, Favorita, Ordem, Revogada, Versao, UltimaAtualizacao) VALUES (6, '06', 'NR-06', 'Equipamento de Proteção Individual - EPI', 1, 1, 0, 10, '01/03/2024 08:00:00');
INSERT INTO Normas (_id, Numero, Sigla, Nome, Favorita, Ordem, Revogada, Versao, UltimaAtualizacao) VALUES (10, '10', 'NR-10', 'Segurança em Instalações e Serviços em Eletricidade', 0, 2, 0, 10, '01/03/2024 08:00:00');
INSERT INTO Normas (_id, Numero, Sigla, Nome, Favorita, Ordem, Revogada, Versao, UltimaAtualizacao) VALUES (35, '35', 'NR-35', 'Trabalho em Altura', 1, 3, 0, 10, '01/03/2024 08:00:00');
