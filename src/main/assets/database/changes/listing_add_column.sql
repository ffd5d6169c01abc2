ALTER TABLE listing ADD COLUMN institution_group_id TEXT
