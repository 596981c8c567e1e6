/* jquery-migrate.js */
