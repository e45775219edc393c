-- Stand-in data for the factory's SQL Server (run by stubs.FactoryServers after
-- src/main/sql/server_schema.sql): the operators the PIN screen downloads, and the table that
-- stands in for the factory's back-end. stubs.BackEnd answers each request in savollar with
-- the javob of its sorov_turi; a row whose sorov_izox equals the request's izox wins over the
-- row with a NULL sorov_izox. Answers are in the formats the app's screens parse.

INSERT INTO operatorlar (operator_id, fio, parol, liniya_id) VALUES (1, 'Каримов Алишер', '1234', 1);
INSERT INTO operatorlar (operator_id, fio, parol, liniya_id) VALUES (2, 'Тошматов Бахром', '2345', 2);
INSERT INTO operatorlar (operator_id, fio, parol, liniya_id) VALUES (3, 'Юсупова Малика', '3456', 3);

CREATE TABLE javob_namunalari (
    sorov_turi NVARCHAR(10) NOT NULL,
    sorov_izox NVARCHAR(MAX),
    javob NVARCHAR(MAX) NOT NULL
);

INSERT INTO javob_namunalari (sorov_turi, sorov_izox, javob) VALUES
('1_1', NULL, '12~Стан-1^13~Стан-2'),
('1_2', NULL, '501~Катанка 6.5~SF-2231^502~Катанка 5.5~SF-2232'),
('1_3', NULL, '77~Ар-1.8~9~В-9~0.8~1250.5~0.3'),
('1_4', NULL, '12~Стан-1~501~Катанка 6.5~77~Ар-1.8~350.5'),
('1_5', NULL, '3~Сим 1.8^4~Сим 2.0'),
('1_6', NULL, '501~Катанка 6.5'),
('1_7', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('1_9', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('2_1', NULL, '12~Стан-1^13~Стан-2'),
('2_2', NULL, '501~Катанка 6.5~SF-2231^502~Катанка 5.5~SF-2232'),
('2_3', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('2_4', NULL, '14~Склад-1~250'),
('2_5', NULL, '501~Катанка 6.5~SF-2231^502~Катанка 5.5~SF-2232'),
('2_6', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('2_7', NULL, '501~Катанка 6.5'),
('2_8', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('3_1', NULL, '501~Катанка 6.5~SF-2231^502~Катанка 5.5~SF-2232'),
('3_2', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('3_3', NULL, '31~Хук-1~12.5'),
('3_4', NULL, '31~Хук-1~12.5~601~Катанка 6.5~81~Ар-2.0~512.5~500'),
('4_1', NULL, '41~В-41~10~601~Катанка 6.5~Ар-2.0~510~500'),
('4_2', NULL, '12~Стан-1^13~Стан-2'),
('4_3', NULL, '7~Мыло~12.5'),
('5_1', NULL, '501~Катанка 6.5~SF-2231^502~Катанка 5.5~SF-2232'),
('5_2', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('5_3', NULL, '501~Катанка 6.5'),
('5_4', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('5_5', NULL, '3~Сим 1.8^4~Сим 2.0'),
('5_5', '', '51~СФ-1~701~Катанка~Ар-3~120'),
('5_7', NULL, '61~В-61~10~110'),
('6_1', NULL, '61~В-61~701~Катанка~91~П-91~120'),
('6_2', NULL, '1~Норма^2~Раковина'),
('6_4', NULL, '1~Норма^2~Раковина'),
('6_5', NULL, '61~В-61~701~Катанка~91~П-91~120'),
('6_6', NULL, '1~Норма^2~Раковина'),
('7_1', NULL, '71~В-71~701~Катанка~П-5~612~600'),
('7_2', NULL, '3~Сим 1.8^4~Сим 2.0'),
('7_3', NULL, '73~Сим 2.0~П-5~600'),
('8_1', NULL, '12~Стан-1^13~Стан-2'),
('8_2', NULL, '7~Мыло~12.5'),
('0_1', NULL, '12~Стан-1^13~Стан-2'),
('0_2', NULL, '3~Arcelor'),
('0_3', NULL, '77~Ар-1.8~350.5^78~Ар-2.0~0'),
('0_4', NULL, '3~Arcelor'),
('0_5', NULL, '3~Arcelor'),
('0_6', NULL, '3~Arcelor'),
('9_1', NULL, '7~A1~12~1~501$Ар-1.8$x$350$Катанка 6.5&502$Ар-2.0$x$200$Катанка 5.5'),
('9_2', NULL, '11~B2~10^12~B3~11');
