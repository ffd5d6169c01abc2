DROP TABLE IF EXISTS downloaded_electronic_resources;
DROP TABLE IF EXISTS libraries
