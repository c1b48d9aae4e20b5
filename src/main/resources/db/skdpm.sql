-- PM forecasts as the scheduler's PM activities use them: a forecast is deleted only by the one
-- that regenerates or trims the PM's forecast (psdi.app.pm.PMForecast)
UPDATE MAXOBJECT SET CLASSNAME = 'psdi.app.pm.PMForecastSet' WHERE OBJECTNAME = 'PMFORECAST';
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('pm', 'cannotDeletePMForecast', 'The forecast of PM {0} is deleted only when the forecast is generated again.');
