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

-- utility.MojangUtil, stats.PlayerStats, referral.ReferralData; leveling.data.LevelingData (Experience, Level, Coins)
CREATE TABLE IF NOT EXISTS dorveza_players (
    UUID VARCHAR(36) NOT NULL,
    PlayerName VARCHAR(64) NULL,
    Experience INT NOT NULL DEFAULT 0,
    Level INT NOT NULL DEFAULT 0,
    Coins INT NOT NULL DEFAULT 0,
    date_time_created TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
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

-- titles.TitlesComponent (loadTitles): title id, its prefix, name colour and suffix around the player's name
CREATE TABLE IF NOT EXISTS dorveza_titleDefs (
    titlename VARCHAR(64) NOT NULL,
    prefix VARCHAR(255) NULL,
    name VARCHAR(255) NULL,
    suffix VARCHAR(255) NULL,
    PRIMARY KEY (titlename)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- titles.TitlesComponent (loadRanks): per permission group, chat prefix/suffix, default name colour, nametag prefix
CREATE TABLE IF NOT EXISTS dorveza_rankFormats (
    groupname VARCHAR(64) NOT NULL,
    prefix VARCHAR(255) NULL,
    name VARCHAR(64) NULL,
    suffix VARCHAR(255) NULL,
    tag VARCHAR(64) NULL,
    PRIMARY KEY (groupname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- titles.data.UserTitles, UserColors, UserMessageColors (each selects by uuid, then updates or inserts)
CREATE TABLE IF NOT EXISTS dorveza_titles (
    uuid VARCHAR(36) NOT NULL,
    titlename VARCHAR(64) NULL,
    color VARCHAR(32) NULL,
    modifier VARCHAR(32) NULL,
    chatcolor VARCHAR(32) NULL,
    KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- titles.data.CustomTitle
CREATE TABLE IF NOT EXISTS dorveza_custom_title (
    uuid VARCHAR(36) NOT NULL,
    prefix VARCHAR(255) NULL,
    suffix VARCHAR(255) NULL,
    timestamp BIGINT NULL,
    active BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- titles.data.CustomNameColor
CREATE TABLE IF NOT EXISTS dorveza_custom_name_color (
    uuid VARCHAR(36) NOT NULL,
    name VARCHAR(255) NULL,
    timestamp BIGINT NULL,
    active BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- leveling.data.Level (Rewards: JSON, {"commands": ["..."]})
CREATE TABLE IF NOT EXISTS dorveza_levels (
    Level INT NOT NULL,
    Rewards TEXT NULL,
    PRIMARY KEY (Level)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- leveling.achievements.AchievementsHandler (Instance NULL: every server; Params, Rewards, GUIItem: JSON)
CREATE TABLE IF NOT EXISTS dorveza_achievements (
    Handle VARCHAR(64) NOT NULL,
    Instance VARCHAR(64) NULL,
    DisplayName VARCHAR(255) NULL,
    Type VARCHAR(64) NOT NULL,
    Params TEXT NULL,
    Rewards TEXT NULL,
    GUIItem TEXT NULL,
    GUIPosition INT NOT NULL DEFAULT 0,
    PRIMARY KEY (Handle)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- leveling.achievements.AchievementsHandler
CREATE TABLE IF NOT EXISTS dorveza_player_achievements (
    AchievementHandle VARCHAR(64) NOT NULL,
    UUID VARCHAR(36) NOT NULL,
    Instance VARCHAR(64) NULL,
    Season VARCHAR(64) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- antidupe.ItemRegistryDao (usedTimestamp is read as a long; nothing sets it, ItemData.use leaves it null)
CREATE TABLE IF NOT EXISTS dorveza_antidupe_items (
    uuid VARCHAR(36) NOT NULL,
    usedBy VARCHAR(36) NULL,
    usedByName VARCHAR(64) NULL,
    usedTimestamp BIGINT NULL,
    extra TEXT NULL,
    instance VARCHAR(64) NOT NULL,
    season VARCHAR(64) NOT NULL,
    PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- antidupe.ItemRegistryDao
CREATE TABLE IF NOT EXISTS dorveza_antidupe_violations (
    id INT NOT NULL AUTO_INCREMENT,
    uuid VARCHAR(36) NOT NULL,
    item MEDIUMTEXT NOT NULL,
    itemUuid VARCHAR(36) NOT NULL,
    timestamp DATETIME(3) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    season VARCHAR(64) NOT NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- itemfilter.ItemFilterManager
CREATE TABLE IF NOT EXISTS dorveza_item_filters (
    uuid VARCHAR(36) NOT NULL,
    material VARCHAR(64) NOT NULL,
    durability SMALLINT NOT NULL,
    instance VARCHAR(64) NOT NULL,
    PRIMARY KEY (uuid, material, durability, instance)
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

-- redeemables.Redeemable (period in milliseconds; commands one a line)
CREATE TABLE IF NOT EXISTS dorveza_redeemable (
    name VARCHAR(64) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    permission VARCHAR(255) NOT NULL,
    period BIGINT NOT NULL,
    commands TEXT NOT NULL,
    PRIMARY KEY (name, instance)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- redeemables.RedeemableData
CREATE TABLE IF NOT EXISTS dorveza_redeemable_data (
    uuid VARCHAR(36) NOT NULL,
    redeemed VARCHAR(64) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (uuid, redeemed, instance)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- custommobdrops.MobDrops (ItemStack: the item serialized as JSON, e.g. {"type":"GOLD_INGOT"}; Chance 0-1)
CREATE TABLE IF NOT EXISTS dorveza_mobdrops (
    Id INT NOT NULL AUTO_INCREMENT,
    Instance VARCHAR(64) NOT NULL DEFAULT 'global',
    EntityType VARCHAR(64) NOT NULL,
    ItemStack TEXT NOT NULL,
    Chance DOUBLE NOT NULL,
    MinQuantity INT NOT NULL DEFAULT 1,
    MaxQuantity INT NOT NULL DEFAULT 1,
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- stats.UpdateTask
CREATE TABLE IF NOT EXISTS dorveza_player_stats (
    UUID VARCHAR(36) NOT NULL,
    Instance VARCHAR(64) NOT NULL,
    Season VARCHAR(64) NOT NULL,
    LastLogin DATETIME NULL,
    Kills INT NOT NULL DEFAULT 0,
    Deaths INT NOT NULL DEFAULT 0,
    Balance DOUBLE NOT NULL DEFAULT 0,
    FTopPoints DOUBLE NULL,
    DistanceWalked DOUBLE NOT NULL DEFAULT 0,
    IslandLevel DOUBLE NULL,
    LeadersLevel DOUBLE NULL,
    DamageDealt INT NOT NULL DEFAULT 0,
    DamageTaken INT NOT NULL DEFAULT 0,
    Jumps INT NOT NULL DEFAULT 0,
    PRIMARY KEY (UUID, Instance, Season)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- referral.ReferralData, referral.ReferCommand (referredUuid: who referred uuid; referredTimestamp in milliseconds)
CREATE TABLE IF NOT EXISTS dorveza_referrals (
    uuid VARCHAR(36) NOT NULL,
    referredUuid VARCHAR(36) NOT NULL,
    referredTimestamp BIGINT NOT NULL,
    PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- perms.PermsComponent
CREATE TABLE IF NOT EXISTS dorveza_temp_perms (
    ID INT NOT NULL AUTO_INCREMENT,
    UUID VARCHAR(36) NOT NULL,
    PermissionNode VARCHAR(255) NOT NULL,
    Instance VARCHAR(64) NOT NULL,
    Season VARCHAR(64) NULL,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- idea.IdeaFactory (instance NULL: every instance)
CREATE TABLE IF NOT EXISTS dorveza_ideas (
    ID INT NOT NULL AUTO_INCREMENT,
    idea TEXT NOT NULL,
    instance VARCHAR(64) NULL,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- customexperience.CustomExperienceData (season NULL: every season)
CREATE TABLE IF NOT EXISTS dorveza_custom_experience (
    material VARCHAR(64) NOT NULL,
    instance VARCHAR(64) NOT NULL,
    season VARCHAR(64) NULL,
    expValue INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
