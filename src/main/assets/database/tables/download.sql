CREATE TABLE IF NOT EXISTS DOWNLOAD (
    uid TEXT PRIMARY KEY,
    download_url TEXT,
    added TEXT,
    viewed TEXT,
    file_path TEXT,
    title TEXT,
    format TEXT,
    author TEXT,
    isbn TEXT,
    title_id TEXT,
    user_id TEXT,
    cover_art_url TEXT,
    is_downloading INTEGER,
    download_progress TEXT,
    is_download_finished INTEGER
)
