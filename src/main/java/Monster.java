/*
 * Builds a battle monster from per-kind lookup tables, tracks its timed status effects and derives
 * its combat figures. The constructor scales base stats by level and growth, and by a random
 * factor unless fixed. It then rolls up to two moves, loads an image and calls recalcStats.
 * levelUp adds growth and calls recalcStats again. updateEffects ticks the ten effect slots that
 * addEffect fills, and several stat routines query the four move slots through hasMove. The static
 * helpers compare two element indexes.
 */
import javax.microedition.lcdui.Image;

public final class Monster
{
  public String name;
  public byte level;
  /**
   * Row index into every per-kind table below.
   */
  public byte kind;
  public int attack;
  public int defense;
  public int vitality;
  public byte elementIndex;
  public byte stacks;
  public int spare;
  public String elementName;
  public int displayAttack;
  public int rate;
  public int maxHp;
  public int evasion;
  public int priority;
  public int power;
  public int hp;
  public int totalHp;
  public int mp;
  public int maxMp;
  public Image image;
  /**
   * Ten parallel slots: the type (0 means free), its value and a timer counted down by
   * updateEffects.
   */
  public int[] effectTypes;
  public int[] effectValues;
  public int[] effectTimers;
  /**
   * Four move ids; 0 marks an empty slot.
   */
  public int[] moves;
  public int[] scratch;
  private static final String[] elementNames = {"金", "木", "土", "水", "火", "无" };

  public static final String[] monsterNames = { "拆丹", "类", "肥遗", "孟极", "彘", "骄虫", "夔", "狞", "英招", "龙须虎", 
    "鸾", "文文", "山膏", "土蝼", "杜", "白鹪", "蛊雕", "蠹", "多冉", "化蛇", 
    "无", "泥娃", "天狗", "孰湖", "猥毛", "足誓", "兕", "狍鸮", "虢", "帝江", 
    "无", "冰宵", "翟如", "长右", "狸力", "殇敷", "帝鱼", "鲮", "旋龟", "文鳐", 
    "无", "火光兽", "鹿蜀", "石熊", "攫如", "皇囊", "火魅", "狰", "开明", "九尾" };

  public static final byte[] elementTypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
    1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
    1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
    1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
    1 };

  public static final byte[] baseAttack = { 20, 6, 7, 9, 11, 12, 14, 16, 20, 27, 
    20, 5, 7, 9, 10, 12, 15, 17, 18, 20, 
    1, 7, 9, 11, 14, 16, 19, 22, 25, 30, 
    1, 2, 2, 3, 4, 6, 8, 10, 12, 14, 
    1, 5, 6, 7, 8, 10, 12, 14, 16, 20, 
    1 };

  public static final byte[] baseDefense = { 20, 6, 6, 7, 8, 9, 12, 13, 16, 20, 
    20, 7, 9, 11, 13, 16, 19, 21, 22, 23, 
    1, 1, 3, 4, 6, 9, 11, 13, 15, 20, 
    1, 4, 4, 5, 5, 5, 6, 7, 9, 16, 
    1, 6, 7, 9, 10, 15, 19, 22, 26, 27, 
    1 };

  public static final byte[] baseHp = { 20, 2, 3, 3, 4, 6, 7, 8, 8, 9, 
    20, 8, 10, 14, 17, 19, 22, 23, 25, 25, 
    1, 3, 4, 6, 9, 11, 13, 15, 19, 30, 
    1, 7, 9, 12, 14, 16, 18, 20, 24, 30, 
    1, 4, 4, 5, 7, 8, 9, 10, 11, 14, 
    1 };

  public static final byte[] attackGrowth = { 7, 3, 3, 3, 4, 5, 5, 6, 6, 7, 
    7, 2, 2, 3, 3, 3, 4, 4, 5, 5, 
    1, 3, 3, 4, 4, 5, 5, 6, 6, 8, 
    1, 1, 1, 1, 2, 2, 2, 2, 3, 5, 
    1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 
    1 };

  public static final byte[] defenseGrowth = { 7, 2, 2, 3, 3, 4, 4, 4, 5, 6, 
    7, 2, 2, 3, 3, 3, 4, 4, 5, 6, 
    1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 
    1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 
    1, 3, 4, 4, 4, 5, 5, 5, 6, 8, 
    1 };

  public static final byte[] hpGrowth = { 7, 1, 1, 1, 1, 2, 2, 2, 2, 3, 
    7, 4, 4, 4, 5, 5, 5, 6, 6, 7, 
    1, 2, 2, 2, 3, 3, 4, 4, 4, 5, 
    1, 5, 5, 5, 6, 6, 6, 7, 7, 8, 
    1, 2, 2, 2, 2, 2, 4, 4, 4, 5, 
    1 };

  // Five possible moves per monster kind, one of which is picked at random
  public static final byte[][] moveTable = { { 10, 16, 23, 24, 15 }, { 0, 0, 0, 0, 1 }, { 0, 0, 0, 1, 1 }, 
    { 0, 0, 0, 1, 2 }, { 0, 0, 1, 29, 2 }, { 0, 0, 29, 1, 29 }, { 2, 0, 30, 29, 0 }, 
    { 4, 0, 4, 2, 34 }, { 29, 25, 0, 3, 3 }, { 35, 35, 4, 4, 2 }, 
    { 10, 16, 23, 24, 15 }, { 0, 0, 0, 0, 32 }, { 0, 0, 0, 33, 32 }, 
    { 17, 29, 0, 0, 33 }, { 0, 0, 18, 18, 18 }, { 30, 30, 0, 18, 18 }, 
    { 18, 18, 0, 18, 18 }, { 33, 19, 19, 0, 0 }, { 19, 19, 19, 19, 0 }, 
    { 16, 16, 0, 0, 19 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 25 }, 
    { 0, 0, 0, 25, 27 }, { 0, 13, 0, 0, 13 }, { 27, 27, 31, 31, 0 }, 
    { 11, 0, 0, 13, 31 }, { 31, 11, 28, 11, 12 }, { 13, 12, 13, 12, 11 }, 
    { 14, 14, 14, 28, 31 }, { 10, 10, 11, 15, 15 }, { 0, 0, 0, 0, 0 }, 
    { 0, 0, 0, 0, 6 }, { 0, 0, 0, 32, 6 }, { 0, 0, 7, 7, 0 }, 
    { 0, 0, 32, 7, 7 }, { 32, 8, 8, 0, 0 }, { 0, 8, 8, 33, 8 }, 
    { 32, 8, 9, 0, 29 }, { 9, 9, 9, 25, 28 }, { 5, 5, 0, 9, 9 }, 
    { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 20 }, { 0, 0, 0, 30, 20 }, 
    { 25, 28, 29, 0, 0 }, { 32, 21, 21, 34, 34 }, { 21, 21, 30, 26, 0 }, 
    { 21, 21, 21, 24, 24 }, { 29, 22, 22, 31, 25 }, { 22, 22, 22, 24, 0 }, 
    { 23, 23, 0, 24, 24 }, { 0, 0, 0, 0, 0 } };

  public static final byte[][] comboTable = { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 21, 2, 1, 21, 2, 1, 21 }, 
    { 11, 12, 31, 11, 12, 31, 11, 12 }, { 41, 42, 22, 21, 42, 22, 21, 42 }, { 4, 3, 13, 32, 3, 13, 32, 3 }, 
    { 43, 44, 23, 33, 44, 23, 33, 44 }, { 14, 24, 15, 34, 24, 15, 34, 24 }, { 25, 35, 45, 16, 5, 45, 16, 5 }, 
    { 6, 26, 36, 46, 27, 36, 46, 27 }, { 7, 17, 27, 37, 47, 57, 7, 17 }, { 8, 28, 18, 38, 28, 18, 38, 8 }, { 8, 39, 49, 48, 8, 39, 49, 48 }, 
    { 9, 19, 29, 39, 49, 19, 29, 39 } };

  public static final byte[] levelThresholds = { 0, 2, 2, 8, 8, 16, 16, 32, 32, 60, 
    60, 70, 80 };

  public static final byte[] mixTable = { 43, 23, 4, 14, 35, 46, 17, 28, 49, 39, 
    0, 10 };

  /**
   * Adds one step of growth, and moves 31, 32 and 30 each add 1 more to attack, vitality or
   * defense. The pair loop keeps only the last copy of a repeated move: with {5, 5, 0, 0}, pass i
   * = 0 clears slot 0, and slot 1 then has no match. recalcStats also refills hp and mp.
   */
  public final void levelUp()
  {
    this.level = (byte)(this.level + 1);
    this.attack += attackGrowth[this.kind];
    this.defense += defenseGrowth[this.kind];
    this.vitality += hpGrowth[this.kind];
    if (hasMove(31)) {     
      this.attack += 1;
    }

    if (hasMove(32)) {
      this.vitality += 1;
    }

    if (hasMove(30)) {
      this.defense += 1;
    }

    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        if ((this.moves[j] == this.moves[i]) && (j != i))
          this.moves[i] = 0;
    recalcStats();
  }

  /**
   * An effect added with time 2 ticks to 1, 0, then -1, so it acts on three calls and is freed on
   * the third. Type 1 drains a fiftieth of totalHp per call but leaves at least 1 hp; type 3
   * subtracts its value with no floor. Types 5, 6 and 8 subtract their value from rate, defense or
   * displayAttack once, on the call their timer goes negative. Type 7 ends as soon as hp differs
   * from its value.
   */
  public final void updateEffects()
  {
    for (int i = 0; i < 10; i++) {
      if (this.effectTimers[i] >= 0)
        this.effectTimers[i] -= 1;
      if (this.effectTypes[i] == 1) {
        this.hp -= this.totalHp / 50;
        if (this.hp < 1) {
          this.hp = 1;
        }

        if (this.effectTimers[i] < 0) {
          this.effectTypes[i] = 0;
        }

      }
      else if (this.effectTypes[i] != 2)
        if (this.effectTypes[i] == 3) {
          this.hp -= this.effectValues[i];
        } else if (this.effectTypes[i] != 4)
          if (this.effectTypes[i] == 5) {
            if (this.effectTimers[i] < 0)
              this.rate -= this.effectValues[i];
          } else if (this.effectTypes[i] == 6) {
            if (this.effectTimers[i] < 0)
              this.defense -= this.effectValues[i];
          } else if (this.effectTypes[i] == 7) {
            if (this.hp != this.effectValues[i])
              this.effectTypes[i] = 0;
          }
          else if (this.effectTypes[i] == 8) {
            if (this.effectTimers[i] < 0)
              this.displayAttack -= this.effectValues[i];
          }
          else if ((this.effectTypes[i] == 9) && 
            (GameCanvas.randomInt(0, 100) < 25)) {
            // On a roll below 25, adds an effect whose type, value and time are each drawn by
            // randomInt, with the value between hp / 100 and hp / 20.
            addEffect(GameCanvas.randomInt(1, 3), GameCanvas.randomInt(this.hp / 100, this.hp / 20), 
              GameCanvas.randomInt(1, 3));
          }

      if (this.effectTimers[i] < 0)
        this.effectTypes[i] = 0;
    }
  }

  /**
   * Picks the highest-index free slot, then overrides it with the highest-index slot already
   * holding this type. Reapplying a type therefore refreshes its value and timer instead of taking
   * a second slot. When no slot is free and none matches, slot 0 is overwritten.
   */
  public final void addEffect(int effectType, int effectValue, int effectTime) {
    int slot = 0;
    for (int j = 0; j < 10; j++) {
      if (this.effectTypes[j] == 0)
        slot = j;
    }
    for (int k = 0; k < 10; k++) {
      if (this.effectTypes[k] == effectType)
        slot = k;
    }
    this.effectTypes[slot] = effectType;
    this.effectValues[slot] = effectValue;
    this.effectTimers[slot] = effectTime;
  }

  /**
   * Integer arithmetic throughout: for level 5, attack 50, defense 40 and vitality 30, maxHp =
   * 108, priority = 9, power = 13, hp = 10 + 150 + 40 = 200, mp = 25 + 210 = 235, and rate = 13 *
   * 3 / 1000 = 0.
   */
  public final void recalcStats() {
    this.displayAttack = this.attack;
    this.maxHp = (100 + this.level + this.vitality / 10);
    this.priority = (this.level / 2 + this.vitality / 4);
    this.power = (this.attack / 10 + this.defense / 5);

    this.hp = (this.level * 2 + this.attack * 3 + this.defense);
    this.totalHp = this.hp;
    this.mp = (this.level * 5 + this.vitality * 7);
    this.maxMp = this.mp;
    this.rate = (this.power * 3 / 1000);
    this.evasion = (this.priority * 3 / 1000);
    // Each of these moves scales its figures by 1100 / 1000, a truncated 10 percent rise, so hp
    // 200 becomes 220.
    if (hasMove(27)) {
      this.hp = (this.hp * 1100 / 1000);
      this.totalHp = this.hp;
    }
    if (hasMove(28)) {
      this.power = (this.power * 1100 / 1000);
      this.rate = (this.rate * 1100 / 1000);
    }
    if (hasMove(29)) {
      this.displayAttack = (this.displayAttack * 1100 / 1000);
    }
    if (hasMove(34)) {
      this.priority = (this.priority * 1100 / 1000);
      this.evasion = (this.evasion * 1100 / 1000);
    }
  }

  /**
   * Unless fixed, attack and defense are scaled by a percentage from randomInt(50, 93), and
   * vitality by one from randomInt(50, 94).
   */
  public Monster(int kindId, int startLevel, boolean fixed)
  {
    this.effectTypes = new int[10];

    this.effectValues = new int[10];

    this.effectTimers = new int[10];

    this.moves = new int[4];

    this.scratch = new int[20];


    this.level = ((byte)startLevel);
    this.kind = ((byte)kindId);
    this.name = monsterNames[this.kind];
    this.attack = (baseAttack[this.kind] + this.level * attackGrowth[this.kind]);
    this.defense = (baseDefense[this.kind] + this.level * defenseGrowth[this.kind]);
    this.vitality = (baseHp[this.kind] + this.level * hpGrowth[this.kind]);
    this.elementIndex = elementTypes[this.kind];
    this.elementName = elementNames[this.elementIndex];
    this.stacks = 1;
    if (!fixed) {
      this.attack = (this.attack * GameCanvas.randomInt(50, 93) / 100);
      this.defense = (this.defense * GameCanvas.randomInt(50, 93) / 100);
      this.vitality = (this.vitality * GameCanvas.randomInt(50, 94) / 100);
    }
    GameCanvas.randomInt(0, this.level * 5);
    for (int i = 0; i < 4; i++) {
      this.moves[i] = 0;
    }
    // Moves are rolled only when this roll is below 50. A second move needs a further roll below
    // 30 and is dropped if it repeats the first.
    if (GameCanvas.randomInt(1, 100) < 50) {
      this.moves[0] = moveTable[this.kind][GameCanvas.randomInt(0, 4)];
      if (GameCanvas.randomInt(1, 100) < 30)
        this.moves[1] = moveTable[this.kind][GameCanvas.randomInt(0, 4)];
      if (this.moves[1] == this.moves[0])
        this.moves[1] = 0;
    }
    try {
      // Names are zero-padded to two digits: kind 7 loads /07.png and kind 23 loads /23.png. A
      // failed load is printed and image stays null.
      String path = "/" + kindId + ".png";
      if (kindId < 10) {
        path = "/0" + kindId + ".png";
      }
      this.image = Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
    recalcStats();
  }

  /**
   * Move 3 counts as held only when a roll below 15 succeeds, so repeated calls can answer
   * differently. Every other id is a plain scan of the four slots.
   */
  public final boolean hasMove(int moveId) {
    if (moveId == 3)
    {
      if (GameCanvas.randomInt(1, 100) < 15) {
        for (int k = 0; k < 4; k++)
          if (this.moves[k] == moveId)
            return true;
      }
      return false;
    }

    for (int k = 0; k < 4; k++)
      if (this.moves[k] == moveId)
        return true;
    return false;
  }

  /**
   * Returns a percentage: 110 when j is the element after i in the cycle 0 to 4, 90 when j is the
   * one before, otherwise 100. Levels 2 to 8 replace these with 1.1 or 0.9 raised to that level
   * and truncated, so i = 2, j = 3 at level 3 gives 133.
   */
  public static final int getMatchupBonus(int i, int j, int level)
  {
    int k = 100;
    if ((i == 0) && (j == 1))
      k = 110;
    else if ((i == 0) && (j == 4))
      k = 90;
    else if ((i == 1) && (j == 0))
      k = 90;
    else if ((i == 1) && (j == 2))
      k = 110;
    else if ((i == 2) && (j == 1))
      k = 90;
    else if ((i == 2) && (j == 3))
      k = 110;
    else if ((i == 3) && (j == 2))
      k = 90;
    else if ((i == 3) && (j == 4))
      k = 110;
    else if ((i == 4) && (j == 0))
      k = 110;
    else if ((i == 4) && (j == 3))
      k = 90;
    if (level == 2) {
      if (k == 90)
        k = 81;
      else if (k == 110)
        k = 121;
    }
    else if (level == 3) {
      if (k == 90)
        k = 72;
      else if (k == 110)
        k = 133;
    }
    else if (level == 4) {
      if (k == 90)
        k = 65;
      else if (k == 110)
        k = 146;
    }
    else if (level == 5) {
      if (k == 90)
        k = 59;
      else if (k == 110)
        k = 161;
    }
    else if (level == 6) {
      if (k == 90)
        k = 53;
      else if (k == 110)
        k = 177;
    }
    else if (level == 7) {
      if (k == 90)
        k = 47;
      else if (k == 110)
        k = 194;
    }
    else if (level == 8) {
      if (k == 90)
        k = 43;
      else if (k == 110)
        k = 214;
    }
    return k;
  }

  /**
   * Going from s + 1 stacks back to s subtracts the base stats times s, exactly what addStack
   * added. Neither method calls recalcStats, so derived figures stay stale until recalcStats runs.
   */
  public final void removeStack()
  {
    this.stacks = (byte)(this.stacks - 1);
    this.attack -= baseAttack[this.kind] * this.stacks;
    this.defense -= baseDefense[this.kind] * this.stacks;
    this.vitality -= baseHp[this.kind] * this.stacks;
  }

  /**
   * The net effect adds the base stats times the old count: going from 1 to 2 stacks adds one
   * base, and from 2 to 3 adds two more.
   */
  public final void addStack()
  {
    this.stacks = (byte)(this.stacks + 1);

    this.attack -= baseAttack[this.kind];
    this.defense -= baseDefense[this.kind];

    this.vitality -= baseHp[this.kind];

    this.attack += baseAttack[this.kind] * this.stacks;
    this.defense += baseDefense[this.kind] * this.stacks;

    this.vitality += baseHp[this.kind] * this.stacks;
  }

  /**
   * moves becomes null, so levelUp, hasMove and recalcStats cannot run on this monster afterwards.
   */
  public final void clear() {
    this.image = null;
    this.moves = null;
    this.scratch = null;
    this.elementName = null;
  }

  // 4: same element, 1: b follows a, 3: a follows b, 0/2: other pairings
  public static final int getElementRelation(int aElement, int bElement)
  {
    // The pairs returning 0 have b three steps after a, modulo 5, such as 0 and 3 or 4 and 2.
    // Pairs two steps apart, like 1 and 3, fall through to 2.
    if (aElement == bElement)
      return 4;
    if ((bElement - aElement == 1) || ((bElement == 0) && (aElement == 4)))
      return 1;
    if ((aElement - bElement == 1) || ((aElement == 0) && (bElement == 4)))
      return 3;
    if (((aElement == 0) && (bElement == 3)) || ((aElement == 3) && (bElement == 1)) || ((aElement == 1) && (bElement == 4)) || ((aElement == 4) && (bElement == 2)) || ((aElement == 2) && (bElement == 0)))
    {
      return 0;
    }return 2;
  }
}
