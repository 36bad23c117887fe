create table bus_stops (busNumber text, stops text);
insert into bus_stops (busNumber, stops) values
('522', 'Kashmere Gate'), ('522', 'ITO'), ('522', 'Nehru Place'),
('620', 'Nehru Place'), ('620', 'Saket'),
('534', 'Saket'), ('534', 'Mehrauli'), ('534', 'Qutub Minar'),
('347', 'Anand Vihar'), ('347', 'Shahdara');
