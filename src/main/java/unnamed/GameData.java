package unnamed;

/**
 * The game's tables: level names and monsters, dialogs, texts, items, skills and monsters. Packed
 * values are read by MenuScreen.getStat and BattleScreen.loadMonster.
 */
public class GameData {
    /**
     * Indexed by GameScreen.levelIndex. A new game starts on 0, and the exit leads to 1.
     * levelMonsters has one row per entry here.
     */
    public String[] levelNames = { "青石村", "幽暗森林" };
    // Monster ids met in random battles on each level; an empty row means none.
    public byte[][] levelMonsters = { {}, { 0, 1, 2, 3, 4 } };

    public static String[] speakerNames = { "少侠", "村长", "商人", "守卫", "山妖" };
    /**
     * One array per dialog, one string per line. dialogSpeakers must have the same shape, since
     * each of its entries names the speaker of the matching line.
     */
    public static String[][] dialogLines = {
        { "少侠，你终于醒了。昨夜山妖下山作乱，村里人心惶惶。屋后的宝箱里有一把木剑，你先拿去防身。北边的小路通往幽暗森林。",
          "多谢村长，我这就去。", "我先传你一招疾风剑，路上小心。" },
        { "客官，看看我的货吧。" },
        { "你带了大还丹？好，交给我保管，过去吧。" },
        { "哪里来的小子，敢闯我的地盘！", "妖孽，受死吧！" },
        { "山妖已除，该回去了。" } };
    /**
     * Indices into speakerNames. Dialog 0, { 1, 0, 1 }, is spoken by 村长, then 少侠, then 村长.
     */
    public static int[][] dialogSpeakers = { { 1, 0, 1 }, { 2 }, { 3 }, { 4, 0 }, { 0 } };

    public String[] infoTexts = { "操作说明/n方向键：行走/n5键：对话、开宝箱/n右软键：菜单" };
    public String[] messages = { "村长传授了剑法", "森林深处传来吼声", "传送阵出现了" };

    /**
     * skillCost and skillPower are indexed by the same skill id. A skill is refused with less
     * stamina than its cost; otherwise the cost is taken from the stamina.
     */
    public String[] skillNames = { "基本剑法", "疾风剑", "烈火斩", "寒冰刺", "雷霆击", "天地一剑" };
    public int[] skillCost = { 2, 5, 8, 12, 16, 25 };
    public int[] skillPower = { 4, 8, 14, 20, 28, 45 };

    /**
     * Item ids index itemNames, itemStats and MenuScreen.counts. By name, they come in groups of
     * five, one group per slotNames entry in that order (weapons, armour, helmets, accessories);
     * 20 to 25 are consumables.
     */
    public String[] itemNames = { "木剑", "铁剑", "钢剑", "青锋剑", "龙泉剑", "布衣", "皮甲", "锁子甲", "铁甲", "金丝甲",
            "布帽", "皮帽", "铁盔", "钢盔", "金盔", "木戒", "铜戒", "银戒", "金戒", "玉佩",
            "小还丹", "大还丹", "回气散", "聚气丹", "仙草", "万灵丹" };
    // [0] = a << 16 | b << 8 | c, [1] = d << 16 | e << 8 for attributes 0 to 4, [2] = price.
    public int[][] itemStats = {
        { 3, 0, 40 }, { 6, 0, 120 }, { 10, 2 << 16, 300 }, { 15, 5 << 16, 600 }, { 22, 8 << 16, 1200 },
        { 0, 2 << 8, 30 }, { 10 << 16, 4 << 8, 100 }, { 20 << 16, 7 << 8, 260 }, { 30 << 16, 11 << 8, 500 }, { 50 << 16, 16 << 8, 1000 },
        { 0, 1 << 8, 20 }, { 5 << 8, 2 << 8, 80 }, { 10 << 8, 4 << 8, 200 }, { 15 << 8, 6 << 8, 400 }, { 20 << 8, 9 << 8, 800 },
        { 10 << 8, 0, 50 }, { 0, 3 << 16, 150 }, { 20 << 8, 5 << 16, 300 }, { 30 << 16 | 30 << 8, 0, 600 }, { 50 << 16 | 50 << 8, 10 << 16, 1500 },
        { 30 << 16, 0, 20 }, { 80 << 16, 0, 60 }, { 20 << 8, 0, 25 }, { 50 << 8, 0, 70 }, { 100 << 16 | 50 << 8, 0, 150 }, { 200 << 16 | 100 << 8, 0, 300 } };
    /**
     * Names of the five packed fields a to e of itemStats. For example, 龙泉剑 { 22, 8 << 16 } adds
     * attack 22 and magic attack 8, and 小还丹 30 << 16 restores 30 HP.
     */
    public String[] attributeNames = { "生命", "体力", "攻击", "魔攻", "防御" };
    public String[] slotNames = { "武器", "护甲", "头盔", "饰品" };
    // Shop lists of item ids.
    public int[][] shopLists = { { 20, 21, 22, 23, 0, 5, 10, 15 } };

    // [0] = maxHP << 12 | stamina, [1] = attack << 16 | magic << 8 | defence, [2] = exp << 4.
    public int[][] monsterData = {
        { 20 << 12 | 10, 11 << 16 | 2, 20 << 4 }, { 26 << 12 | 10, 12 << 16 | 3, 26 << 4 },
        { 16 << 12 | 10, 12 << 16 | 1, 18 << 4 }, { 30 << 12 | 10, 10 << 16 | 4, 30 << 4 },
        { 14 << 12 | 10, 10 << 16 | 1, 14 << 4 }, { 60 << 12 | 20, 16 << 16 | 6, 60 << 4 },
        { 80 << 12 | 50, 18 << 16 | 5 << 8 | 6, 150 << 4 } };
    // Item ids a monster may drop; -1 is nothing.
    public int[][] drops = { { 20, -1 }, { 21, 22, -1 }, { 22, -1 }, { 20, 0, -1 }, { -1 }, { 23, 6 }, { 24, 1 } };
}
