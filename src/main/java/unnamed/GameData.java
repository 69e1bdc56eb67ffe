package unnamed;

/**
 * Actor and level data, made together with /bin/actors.bin and /bin/map<level>.bin (the sets and
 * maps these tables name). Tables by aiType, the stat record of every actor id, sprite sets, event
 * keyframes and the level list.
 */
public final class GameData {
    /**
     * aiType rows (actorTypes, typeIds, actorFlags):
     *    0 hero               behaviour   0, set  0, attributes 9
     *    1 grunt              behaviour 100, set  4, attributes 137
     *    2 arrow              behaviour 500, set 10, attributes 8
     *    3 hit effect         behaviour 501, set  7, attributes 0
     *    4 coin               behaviour 405, set 21, attributes 8
     *    5 item               behaviour 404, set 21, attributes 8
     *    6 event controller   behaviour 401, set  3, attributes 0
     *    7 flyer              behaviour 102, set  5, attributes 129
     *    8 boss               behaviour 105, set 12, attributes 137
     *    9 ghost              behaviour 106, set  6, attributes 129
     *   10 trap               behaviour 300, set  8, attributes 0
     *   11 ambush spawner     behaviour 410, set  9, attributes 0
     *   12 breakable block    behaviour 301, set 11, attributes 32
     *   13 pressure plate     behaviour 302, set 14, attributes 0
     *   14 brazier            behaviour 303, set 14, attributes 0
     *   15 twin switch        behaviour 304, set 14, attributes 0
     *   16 door/crate         behaviour 305, set 13, attributes 32
     *   17 turret             behaviour 306, set 17, attributes 0
     *   18 moving platform    behaviour 307, set 18, attributes 32
     *   19 rock               behaviour 308, set 19, attributes 8
     *   20 rock-fall          behaviour 408, set 19, attributes 0
     *   21 camera zone        behaviour 402, set 20, attributes 0
     *   22 jar                behaviour 406, set 22, attributes 128
     *   23 map node           behaviour   4, set 23, attributes 0
     *   24 solid object       behaviour 601, set 13, attributes 32
     *   25 enemy shot         behaviour 500, set 10, attributes 8
     *   26 turret bullet      behaviour 500, set 49, attributes 0
     *   27 flyer shot         behaviour 102, set 10, attributes 0
     *   28 boss shot          behaviour 105, set 10, attributes 8
     *   29 npc                behaviour   0, set 24, attributes 0
     *   30 boss knight        behaviour 100, set 15, attributes 137
     */
    public static final short[] actorTypes = {0, 100, 500, 501, 405, 404, 401, 102, 105, 106, 300, 410, 301, 302, 303, 304, 305, 306, 307, 308, 408, 402, 406, 4, 601, 500, 500, 102, 105, 0, 100};

    /** Sprite set (animTable index) by aiType. */
    public static final byte[] typeIds = {0, 4, 10, 7, 21, 21, 3, 5, 12, 6, 8, 9, 11, 14, 14, 14, 13, 17, 18, 19, 19, 20, 22, 23, 13, 10, 49, 10, 10, 24, 15};

    /** Attribute bits by aiType: 1 takes damage, 8 physics/knockback, 32 platform, 128 death rewards. */
    public static final short[] actorFlags = {9, 137, 8, 0, 8, 8, 0, 129, 137, 129, 0, 0, 32, 0, 0, 0, 32, 0, 32, 8, 0, 0, 128, 0, 32, 8, 0, 0, 8, 0, 137};

    /** Sprite sets by typeId, filled from /bin/actors.bin; 2 speech bubbles, 3 event controller, 7 effects. */
    public static Loader[] animTable = new Loader[50];

    /** Image bank of /bin/actors.bin (image slot = set id). */
    public static Anim[] actorAnims = new Anim[50];

    /** animTable index of the speech-bubble set. */
    public static short speechIndex = 2;

    /** animTable index of the set that draws item heads in the menus. */
    public static short heroAnimIndex = 0;

    /**
     * Actor stat records, statValues[statOffsets[id] + slot]: 0 aiType, 2 flags, 3 action, 4 extraParam,
     * 5 groupId, 7 anim, 8/9 x/y px, 10-13 region l,t,r,b, 15+ per behaviour. Actor ids:
     *     0 hero
     *     1 arrow
     *     2 hit effect
     *     3 coin
     *     4 item
     *     5 grunt
     *     6 enemy shot
     *     7 flyer shot
     *     8 boss shot
     *     9 turret bullet
     *    10 rock
     *    11 grunt
     *    12 jar
     *    13 coin
     *    14 item
     *    15 solid object
     *    16 door/crate
     *    17 pressure plate
     *    18 breakable block
     *    19 camera zone
     *    20 event controller
     *    21 npc
     *    22 flyer
     *    23 ghost
     *    24 trap
     *    25 item
     *    26 ambush spawner
     *    27 turret
     *    28 door/crate
     *    29 brazier
     *    30 door/crate
     *    31 twin switch
     *    32 twin switch
     *    33 moving platform
     *    34 moving platform
     *    35 rock-fall
     *    36 map node
     *    37 map node
     *    38 map node
     *    39 map node
     *    40 grunt
     *    41 boss
     *    42 camera zone
     *    43 grunt
     *    44 event controller
     *    45 event controller
     *    46 event controller
     *    47 event controller
     *    48 event controller
     *    49 event controller
     *    50 ambush spawner
     *    51 boss knight
     *    52 camera zone
     *    53 rock-fall
     *    54 map node
     */
    public static short[] statValues = {
        0, -30, 0, 0, 0, -1, 0, 0, 0, 0, -48, -96, 48, 16, 0, 1, 2, 2, 0, 32, 0, 0, -1, 0,
        9, -300, -300, -348, -396, -252, -284, 3, 0, 32, 0, 0, -1, 0, 0, -300, -300, -348, -396, -252, -284, 4, 0, 32,
        0, 0, -1, 0, 0, -300, -300, -348, -396, -252, -284, 0, 10, 5, 0, 32, 0, 0, -1, 0, 1, -300, -300, -348,
        -396, -252, -284, 0, 1, 0, 1, 0, 32, 0, 0, -1, 0, 4, -300, -300, -348, -396, -252, -284, 0, 100, 2, 0,
        1, 0, 5, 0, 3, 4, 0, 0, 1, 2, 15, 25, 30, 60, 80, 85, 100, 0, 10, 20, 20, 10, 50, 5,
        30, 10, 20, 15, 100, 40, 40, 40, 30, 0, -1, 0, -1, 25, 0, 32, 0, 0, -1, 0, 0, -300, -300, -348,
        -396, -252, -284, 27, 0, 32, 0, 0, -1, 0, 6, -300, -300, -348, -396, -252, -284, 28, 0, 32, 0, 0, -1, 0,
        33, -300, -300, -348, -396, -252, -284, 26, 0, 32, 0, 0, -1, 0, 0, -300, -300, -348, -396, -252, -284, 19, 0, 32,
        0, 0, -1, 0, 0, -300, -300, -348, -396, -252, -284, 1, 0, 8, 0, 0, -1, 0, 4, 420, 224, 300, 120, 560,
        240, 0, 100, 2, 40, 1, 0, 20, 1, 3, 4, 0, 0, 1, 2, 15, 25, 30, 60, 80, 85, 100, 0, 10,
        20, 20, 10, 50, 5, 30, 10, 20, 15, 100, 40, 40, 40, 30, 0, -1, 0, -1, 22, 0, 8, 0, 0, -1,
        0, 0, 200, 224, 150, 150, 250, 240, 0, 100, 3, 50, 1, 0, 0, 0, 3, 4, 4, 0, 8, 0, 0, -1,
        0, 0, 240, 224, 192, 128, 288, 240, 0, 50, 5, 0, 8, 0, 0, -1, 0, 1, 260, 224, 212, 128, 308, 240,
        0, 0, 1, 24, 0, 8, 0, 0, -1, 0, 3, 136, 176, 100, 100, 180, 200, 16, 0, 8, 0, 0, -1, 0,
        3, 700, 224, 650, 120, 750, 240, 13, 0, 8, 0, 0, -1, 0, 0, 640, 224, 592, 128, 688, 240, 0, 16, 12,
        0, 8, 0, 0, -1, 0, 0, 780, 224, 730, 120, 830, 240, 21, 0, 0, 0, 0, -1, 0, 0, 560, 224, 520,
        0, 620, 256, 0, 0, 0, 3, 2, 0, 0, -1, -1, -1, -1, 6, 0, 0, 0, 0, -1, 0, 0, 320, 224,
        310, 150, 340, 240, 29, 0, 0, 0, 0, -1, 0, 0, 400, 224, 0, 0, 0, 0, 7, 0, 8, 0, 0, -1,
        0, 3, 300, 120, 200, 0, 420, 240, 0, 100, 2, 0, 1, 0, 15, 0, 3, 4, 0, 0, 6, 2, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        7, 9, 0, 8, 0, 0, -1, 0, 3, 520, 180, 430, 100, 620, 240, 0, 100, 2, 0, 1, 0, 15, 0, 3,
        4, 6, 2, 10, 0, 0, 0, 0, -1, 0, 0, 400, 224, 352, 128, 448, 240, 0, 8, 5, 0, 8, 0, 0,
        -1, 0, 1, 900, 224, 852, 128, 948, 240, 0, 0, 2, 11, 0, 0, 0, 0, -1, 0, 0, 700, 224, 620, 0,
        780, 256, 0, 5, 80, 3, 1, 1, 17, 0, 0, 0, 0, -1, 0, 0, 860, 176, 760, 80, 960, 240, 0, 10,
        3, 40, 6, 9, 5, 16, 0, 8, 0, 0, -1, 0, 3, 1000, 224, 940, 120, 1060, 240, 14, 0, 8, 0, 0,
        -1, 0, 0, 960, 224, 912, 128, 1008, 240, 0, 28, 16, 0, 8, 0, 0, -1, 0, 3, 1160, 224, 1100, 120, 1220,
        240, 15, 0, 8, 0, 0, -1, 0, 1, 1050, 224, 1002, 128, 1098, 240, 0, 30, 32, 15, 0, 8, 0, 0, -1,
        0, 1, 1110, 224, 1062, 128, 1158, 240, 0, 30, 31, 18, 0, 0, 0, 0, -1, 0, 0, 1260, 192, 1200, 100, 1420,
        240, 0, 2, 96, 3, 20, 1, 0, 0, 18, 0, 0, 0, 0, -1, 0, 0, 1440, 160, 1400, 100, 1500, 240, 0,
        1, 32, 1, 10, 0, 2, -1, 20, 0, 0, 0, 0, -1, 0, 0, 1560, 224, 1500, 0, 1700, 256, 0, 10, 60,
        15, 8, 23, 0, 0, 0, 0, -1, 0, 0, 60, 120, 44, 96, 76, 128, 0, 37, 39, 0, 23, 0, 0, 0,
        1, -1, 0, 0, 130, 90, 114, 66, 146, 98, 0, 54, 36, 1, 23, 0, 0, 0, 3, -1, 0, 0, 200, 130,
        184, 106, 216, 138, 0, 39, 54, 3, 23, 0, 0, 0, 4, -1, 0, 0, 270, 100, 254, 76, 286, 108, 0, 36,
        38, 4, 1, 0, 8, 0, 0, -1, 0, 4, 300, 224, 200, 120, 420, 240, 0, 100, 2, 0, 1, 0, 30, 0,
        3, 4, 0, 0, 2, 3, 15, 25, 30, 60, 80, 85, 100, 0, 10, 20, 20, 10, 50, 5, 30, 10, 20, 15,
        100, 40, 40, 150, 30, 0, -1, 0, 6, 8, 0, 8, 0, 0, -1, 0, 4, 1360, 224, 1160, 0, 1560, 256, 0,
        100, 5, 100, 1, 0, 200, 3, 3, 4, 0, 0, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 21, 0, 0, 0, 0, -1, 0, 0,
        1360, 224, 1200, 0, 1520, 256, 0, 0, 0, 0, 0, 1, 1, 41, -1, -1, -1, 1, 0, 8, 0, 0, -1, 0,
        4, 400, 224, 300, 120, 520, 240, 0, 100, 2, 0, 1, 0, 30, 0, 3, 4, 0, 0, 3, 3, 15, 25, 30,
        60, 80, 85, 100, 0, 10, 20, 20, 10, 50, 5, 30, 10, 20, 15, 100, 40, 40, 40, 30, 0, -1, 0, -1,
        6, 0, 0, 0, 0, -1, 0, 0, 232, 144, 224, 104, 240, 140, 0, 5, 0, 6, 0, 0, 0, 0, -1, 0,
        0, 264, 144, 256, 104, 272, 140, 0, 5, 2, 6, 0, 0, 0, 0, -1, 0, 0, 296, 144, 288, 104, 304, 140,
        0, 4, 0, 6, 0, 0, 0, 0, -1, 0, 0, 400, 176, 392, 136, 408, 172, 0, 3, 0, 6, 0, 0, 0,
        0, -1, 0, 0, 424, 176, 416, 136, 432, 172, 0, 13, 0, 6, 0, 0, 0, 0, -1, 0, 0, 448, 176, 440,
        136, 456, 172, 0, 7, 0, 11, 0, 32, 0, 0, -1, 0, 0, -300, -300, -348, -396, -252, -284, 0, 5, 25, 2,
        1, 1, 30, 0, 8, 0, 0, -1, 0, 4, 760, 224, 560, 0, 960, 256, 0, 100, 2, 100, 1, 0, 150, 2,
        3, 4, 0, 0, 2, 3, 15, 25, 30, 60, 80, 85, 100, 0, 10, 20, 20, 10, 50, 5, 30, 10, 20, 15,
        100, 40, 40, 40, 30, 45, 50, 1, -1, 21, 0, 0, 0, 0, -1, 0, 0, 760, 224, 600, 0, 920, 256, 0,
        0, 0, 0, 0, 1, 1, 51, -1, -1, -1, 20, 0, 0, 0, 0, -1, 0, 0, 760, 224, 600, 0, 920, 256,
        0, 10, 40, 15, 6, 23, 0, 0, 0, 3, -1, 0, 0, 165, 150, 149, 126, 181, 158, 0, 38, 37, 2
    };

    public static final int[] statOffsets = {0, 17, 31, 45, 61, 78, 133, 147, 161, 175, 189, 203, 258, 282, 298, 315, 329, 343, 359, 373, 398, 412, 426, 481,
        507, 523, 540, 560, 581, 595, 611, 625, 642, 659, 681, 703, 722, 740, 758, 776, 794, 849, 904, 929, 984, 1001, 1018, 1035,
        1052, 1069, 1086, 1106, 1161, 1186, 1205};

    /** Keyframes [event][track], 9 bytes each: time, anim code, 0, x, y, bits. */
    public static final byte[][][] frameTable = {
        {{0, 0, 1, 0, 1, 64, 0, -32, 0, 0, 2, 9, 0, 1, 64, 0, -32, 0, 0, 13, 11, 0, 1, 64, 0, -32, 0,
            0, 14, 2, 0, 1, 64, 0, -32, 0, 0, 15, 0, 0, 1, 64, 0, -32, 0}, {0, 0, 0, 0, 1, -112, 0, -32, 1, 0, 4, 1, 0, 1, -112, 0, -32, 1, 0, 12, 1, 0, 1, 74, 0, -32, 5}},
        {{0, 0, 12, 0, 0, -24, 0, -112, 0, 0, 2, 0, 0, 0, -24, 0, -112, 0}},
        {{0, 0, 12, 0, 1, 8, 0, -112, 0, 0, 2, 0, 0, 1, 8, 0, -112, 0}},
        {{0, 0, 12, 0, 1, 40, 0, -112, 0, 0, 2, 0, 0, 1, 40, 0, -112, 0}},
        {{0, 0, 12, 0, 1, -112, 0, -80, 0, 0, 2, 0, 0, 1, -112, 0, -80, 0}},
        {{0, 0, 12, 0, 1, -88, 0, -80, 0, 0, 2, 0, 0, 1, -88, 0, -80, 0}},
        {{0, 0, 12, 0, 1, -64, 0, -80, 0, 0, 2, 0, 0, 1, -64, 0, -80, 0}}
    };

    /** Actor that starts each event, and the actor that plays each of its tracks. */
    public static final short[] eventTriggers = {20, 44, 45, 46, 47, 48, 49};
    public static final short[][] eventActors = {{20, 21}, {44}, {45}, {46}, {47}, {48}, {49}};

    /** Per level: flags (1 hero swap, 2/4 scaled view, 8 world map, 16 monsters at the player's level, 32 image layers). */
    public static final byte[] levelFlags = {33, 19, 8, 4, 0};
    public static final short[][] levelActors = {{11, 12, 13, 14, 15, 17, 16, 18, 19, 20, 44, 45, 46, 47, 48, 49}, {22, 23, 24, 25, 26, 27, 29, 28, 31, 32, 30, 33, 34, 35}, {36, 37, 38, 39, 54}, {40, 42, 41, 52, 51, 53}, {43}};
    public static final short[][] levelStart = {{60, 224}, {60, 224}, {60, 120}, {60, 224}, {60, 224}};
    /** Level entered through the exit tiles (collision 14) on the left and right half of each map; -1 none. */
    public static final byte[][] levelExits = {{-1, 2}, {2, 2}, {-1, -1}, {2, 2}, {2, 2}};
    public static final int startLevel = 0;
    /** Levels from this index on are behind the stage purchase. */
    public static final int freeLevels = 4;
}
