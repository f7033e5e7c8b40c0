-- The app's database, made by DataBaseHelper on first use. Text columns that JsHandler measures or
-- compares default to '' so that a row without them still shows.
CREATE TABLE bari_categories (category_id INTEGER PRIMARY KEY, category_name TEXT, type INTEGER, category_display INTEGER, order_by INTEGER, linked_contact_id INTEGER);
CREATE TABLE bari_crops (crop_id INTEGER PRIMARY KEY, category_id INTEGER, crop_name TEXT, crop_type INTEGER, details TEXT, img_path TEXT DEFAULT '', linked_contact_id INTEGER,
  crop_diease TEXT DEFAULT '', crop_diease_cure TEXT DEFAULT '', crop_insects TEXT DEFAULT '', crop_insect_preventaion TEXT DEFAULT '', crop_furtilizer TEXT DEFAULT '');
CREATE TABLE bari_varities (id INTEGER PRIMARY KEY, crop_id INTEGER, name TEXT, identification TEXT, img_path TEXT DEFAULT '', display_order INTEGER, suitable_place TEXT, saw_time TEXT, harvest_time TEXT,
  diease TEXT, diease_cure TEXT, insects TEXT, insect_preventaion TEXT, furtilizer TEXT, override_crop INTEGER);
CREATE TABLE bari_media (id INTEGER PRIMARY KEY, image_for INTEGER, image_for_id INTEGER, img_path TEXT DEFAULT '', image_title TEXT DEFAULT '');
CREATE TABLE bari_queries (query_id INTEGER PRIMARY KEY, subject TEXT, message TEXT, reply TEXT);
CREATE TABLE bari_contacts (id INTEGER PRIMARY KEY, department_name TEXT, department_tell TEXT, department_email TEXT, details TEXT);
CREATE TABLE bari_configurations (name TEXT, value TEXT);
-- the installed version, as the manifest's versionName, in Latin and in Bengali digits
INSERT INTO bari_configurations (name, value) VALUES ('STOREVERSION', '1.0');
INSERT INTO bari_configurations (name, value) VALUES ('STOREVERSIONBAN', '১.০');
