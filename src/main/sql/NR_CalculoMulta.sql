-- Tabelas de cálculo de multa (asset NR_CalculoMulta.db3)
-- Valores em texto decimal com ponto (lidos por getString e convertidos em BigDecimal).
-- Faixa aplicada: a maior NumeroEmpregados que não passa da quantidade de funcionários do local.

CREATE TABLE ItemNorma_Infracao (
	NumeroItemNorma TEXT,
	CodigoInfracao TEXT,
	Infracao INTEGER,
	Tipo TEXT
);

CREATE TABLE Valor_Multa (
	Infracao INTEGER,
	Tipo TEXT,
	NumeroEmpregados INTEGER,
	ValorMinimo TEXT,
	ValorMaximo TEXT
);

INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('6.2.1', '206001-1', 3, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('6.3.1', '206002-0', 1, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('6.4.1', '206003-8', 2, 'M');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('10.2.1', '210001-4', 3, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('10.2.2', '210002-2', 2, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('10.3.1', '210003-0', 4, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('35.2.1', '235001-7', 3, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('35.2.2', '235002-5', 2, 'S');
INSERT INTO ItemNorma_Infracao (NumeroItemNorma, CodigoInfracao, Infracao, Tipo) VALUES ('35.3.1', '235003-3', 4, 'S');

INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'S', 1, '400.00', '520.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'S', 11, '640.00', '832.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'S', 26, '1000.00', '1300.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'S', 51, '1520.00', '1976.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'S', 101, '2200.00', '2860.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'S', 1, '820.00', '1066.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'S', 11, '1312.00', '1705.60');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'S', 26, '2050.00', '2665.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'S', 51, '3116.00', '4050.80');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'S', 101, '4510.00', '5863.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'S', 1, '1250.00', '1625.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'S', 11, '2000.00', '2600.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'S', 26, '3125.00', '4062.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'S', 51, '4750.00', '6175.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'S', 101, '6875.00', '8937.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'S', 1, '1700.00', '2210.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'S', 11, '2720.00', '3536.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'S', 26, '4250.00', '5525.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'S', 51, '6460.00', '8398.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'S', 101, '9350.00', '12155.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'M', 1, '360.00', '468.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'M', 11, '576.00', '748.80');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'M', 26, '900.00', '1170.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'M', 51, '1368.00', '1778.40');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (1, 'M', 101, '1980.00', '2574.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'M', 1, '738.00', '959.40');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'M', 11, '1180.80', '1535.04');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'M', 26, '1845.00', '2398.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'M', 51, '2804.40', '3645.72');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (2, 'M', 101, '4059.00', '5276.70');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'M', 1, '1125.00', '1462.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'M', 11, '1800.00', '2340.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'M', 26, '2812.50', '3656.25');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'M', 51, '4275.00', '5557.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (3, 'M', 101, '6187.50', '8043.75');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'M', 1, '1530.00', '1989.00');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'M', 11, '2448.00', '3182.40');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'M', 26, '3825.00', '4972.50');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'M', 51, '5814.00', '7558.20');
INSERT INTO Valor_Multa (Infracao, Tipo, NumeroEmpregados, ValorMinimo, ValorMaximo) VALUES (4, 'M', 101, '8415.00', '10939.50');
