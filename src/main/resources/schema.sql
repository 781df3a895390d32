-- LocalizationImpl
CREATE TABLE IF NOT EXISTS dorveza_localization (
    ID INT NOT NULL AUTO_INCREMENT,
    Identifier VARCHAR(255) NOT NULL,
    Lang VARCHAR(16) NOT NULL DEFAULT 'en_US',
    Scope VARCHAR(64) NULL,
    Message TEXT NULL,
    DefaultMessage TEXT NULL,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- CoreSettingsImpl (table name from config database.table-name)
CREATE TABLE IF NOT EXISTS dorveza_coresettings (
    Category VARCHAR(64) NOT NULL,
    Name VARCHAR(128) NOT NULL,
    Scope VARCHAR(64) NOT NULL DEFAULT 'global',
    Value TEXT NULL,
    PRIMARY KEY (Category, Name, Scope)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- AddPurchaseCommand (table name from config database.purchase-table)
CREATE TABLE IF NOT EXISTS dorveza_PurchaseHistory (
    ID INT NOT NULL AUTO_INCREMENT,
    UUID VARCHAR(36) NOT NULL,
    Purchase TEXT NOT NULL,
    Instance VARCHAR(64) NOT NULL,
    Time DATETIME NOT NULL,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- utility.data.kit.Kits
CREATE TABLE IF NOT EXISTS dorveza_kits (
    name VARCHAR(64) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    contents MEDIUMTEXT NOT NULL,
    enabled BOOLEAN NOT NULL DEFAULT FALSE,
    tbu BIGINT NOT NULL,
    PRIMARY KEY (name, instance)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- utility.MojangUtil
CREATE TABLE IF NOT EXISTS dorveza_players (
    UUID VARCHAR(36) NOT NULL,
    PlayerName VARCHAR(64) NULL,
    PRIMARY KEY (UUID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- guis.data.GUIDatabaseHandler
CREATE TABLE IF NOT EXISTS dorveza_gui (
    GuiName VARCHAR(64) NOT NULL,
    InventoryName VARCHAR(255) NULL,
    InventoryRows INT NOT NULL DEFAULT 1,
    InventoryOpenSound VARCHAR(64) NULL,
    InventoryOpenMessage TEXT NULL,
    Instance VARCHAR(64) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- guis.data.GUIDatabaseHandler
CREATE TABLE IF NOT EXISTS dorveza_gui_button (
    ItemGroup VARCHAR(64) NOT NULL,
    Item VARCHAR(64) NOT NULL,
    ItemDurability SMALLINT NOT NULL DEFAULT 0,
    ItemName VARCHAR(255) NULL,
    ItemLore TEXT NULL,
    ItemEnchanted BOOLEAN NOT NULL DEFAULT FALSE,
    ItemAmount INT NOT NULL DEFAULT 1,
    ItemAction VARCHAR(64) NULL,
    ItemActionValue TEXT NULL,
    ItemActionPermission VARCHAR(255) NULL,
    ItemActionSound VARCHAR(64) NULL,
    ItemActionMessage TEXT NULL,
    Instance VARCHAR(64) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- guis.data.GUIDatabaseHandler
CREATE TABLE IF NOT EXISTS dorveza_gui_button_position (
    GuiName VARCHAR(64) NOT NULL,
    PositionX INT NOT NULL,
    PositionY INT NOT NULL,
    ItemGroup VARCHAR(64) NOT NULL,
    Instance VARCHAR(64) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- duels.command.DuelKitCommand, duels.listener.DuelKitInventoryListener
CREATE TABLE IF NOT EXISTS dorveza_duels_kits (
    KitName VARCHAR(64) NOT NULL,
    Contents MEDIUMTEXT NOT NULL,
    PRIMARY KEY (KitName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- duels.data.DuelArenaBuilder
CREATE TABLE IF NOT EXISTS dorveza_duels_arenas (
    Arena VARCHAR(64) NOT NULL,
    Schematic MEDIUMTEXT NOT NULL,
    P1 TEXT NOT NULL,
    P2 TEXT NOT NULL,
    PRIMARY KEY (Arena)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- duels.gui.DuelStatCache (Winner: 0 none, 1 sender, 2 receiver)
CREATE TABLE IF NOT EXISTS dorveza_duels_history (
    ID INT NOT NULL AUTO_INCREMENT,
    ArenaName VARCHAR(64) NULL,
    KitName VARCHAR(64) NULL,
    Duration INT NOT NULL DEFAULT 0,
    SenderUUID VARCHAR(36) NOT NULL,
    SenderName VARCHAR(64) NULL,
    SenderHealth DOUBLE NOT NULL DEFAULT 0,
    SenderInventory MEDIUMTEXT NOT NULL,
    ReceiverUUID VARCHAR(36) NOT NULL,
    ReceiverName VARCHAR(64) NULL,
    ReceiverHealth DOUBLE NOT NULL DEFAULT 0,
    ReceiverInventory MEDIUMTEXT NOT NULL,
    Winner TINYINT NOT NULL DEFAULT 0,
    EndingReason VARCHAR(64) NULL,
    Timestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- authenticator.Authenticator (uuid without dashes; authtype 0: TOTP)
CREATE TABLE IF NOT EXISTS 2FA (
    uuid VARCHAR(32) NOT NULL,
    ip VARCHAR(64) NULL,
    secret VARCHAR(64) NULL,
    authtype INT NOT NULL DEFAULT 0,
    locked BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- autoban.AutoBanComponent (violations of a Verus check type/subtype that ban on this instance)
CREATE TABLE IF NOT EXISTS dorveza_autoban_violations (
    instance VARCHAR(64) NOT NULL,
    type VARCHAR(64) NOT NULL,
    subtype VARCHAR(64) NOT NULL,
    amount INT NOT NULL,
    PRIMARY KEY (instance, type, subtype)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- autoban.AutoBanComponent (violations that kick)
CREATE TABLE IF NOT EXISTS dorveza_autokick_violations (
    instance VARCHAR(64) NOT NULL,
    type VARCHAR(64) NOT NULL,
    subtype VARCHAR(64) NOT NULL,
    amount INT NOT NULL,
    PRIMARY KEY (instance, type, subtype)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- faq.command.FaqCommand (answer lines separated by newlines)
CREATE TABLE IF NOT EXISTS dorveza_faq_questions (
    id INT NOT NULL,
    instance VARCHAR(64) NOT NULL,
    question TEXT NOT NULL,
    answer TEXT NULL,
    PRIMARY KEY (instance, id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- faq.FaqListener (players who got the FAQ hint)
CREATE TABLE IF NOT EXISTS dorveza_faq_players (
    uuid VARCHAR(36) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    season VARCHAR(64) NULL,
    UNIQUE KEY (uuid, instance, season)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
