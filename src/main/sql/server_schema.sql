-- Tables of the factory's SQL Server that the app reads and writes (sozlama/ConnectionClass,
-- Parol_oyna.Get_data, sozlama/DialogSozlama). Only the columns the app's SQL uses.

CREATE TABLE operatorlar (
    operator_id INT NOT NULL PRIMARY KEY,
    fio NVARCHAR(100) NOT NULL,
    parol NVARCHAR(10) NOT NULL,
    liniya_id INT NOT NULL
);

CREATE TABLE savollar (
    ID INT IDENTITY(1,1) NOT NULL PRIMARY KEY,
    user_id NVARCHAR(50),
    sorov_turi NVARCHAR(10),
    sorov_izox NVARCHAR(MAX),
    yuklandi NVARCHAR(1),
    time NVARCHAR(20)
);

CREATE TABLE javoblar (
    ID INT IDENTITY(1,1) NOT NULL PRIMARY KEY,
    user_id NVARCHAR(50),
    sorov_id INT,
    javob NVARCHAR(MAX)
);

CREATE TABLE malumotlar (
    ID INT IDENTITY(1,1) NOT NULL PRIMARY KEY,
    izox NVARCHAR(MAX),
    yuklandi NVARCHAR(1),
    fio NVARCHAR(100),
    bolim NVARCHAR(100),
    jarayon NVARCHAR(100),
    malumot NVARCHAR(MAX),
    time_update NVARCHAR(20),
    time NVARCHAR(20)
);
