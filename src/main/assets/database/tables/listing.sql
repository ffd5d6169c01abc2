CREATE TABLE IF NOT EXISTS listing (
    key INTEGER PRIMARY KEY,
    institution TEXT,
    cureRegion TEXT,
    name TEXT,
    latitude REAL,
    longitude REAL,
    application_url TEXT,
    last_accessed INTEGER,
    last_updated INTEGER,
    institution_group_id TEXT
)
