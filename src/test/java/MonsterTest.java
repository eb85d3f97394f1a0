/*
 * Checks Monster stats and arithmetic on kind 1 at level 5: starting stats, level-up growth, the
 * ten effect slots and their updates, element matchups, and stat stacks. Each test builds a fresh
 * monster.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonsterTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        Emulator.install();
    }

    private static Monster kindOne()
    {
        // Kind 1 can only roll moves 0 and 1, which carry no bonus.
        return new Monster(1, 5, true);
    }

    @Test
    public void startStatsComeFromTheTables()
    {
        Monster m = kindOne();
        assertEquals(21, m.attack);
        assertEquals(16, m.defense);
        assertEquals(7, m.vitality);
        assertEquals(0, m.elementIndex);
        // hp is level * 2 + attack * 3 + defense, so 10 + 63 + 16 = 89, and totalHp starts equal
        // to it.
        assertEquals(5 * 2 + 21 * 3 + 16, m.hp);
        assertEquals(m.hp, m.totalHp);
        assertNotNull(m.image);
    }

    @Test
    public void levelUpAddsGrowthAndMoveBonuses()
    {
        Monster m = kindOne();
        // These moves add +1 attack, +1 vitality and an hp factor of 1100/1000 on top of growth of
        // +3, +2, +1, so hp is 105 * 1100 / 1000 = 115. The first 32 is cleared to 0.
        m.moves = new int[] { 31, 27, 32, 32 };
        m.levelUp();
        assertEquals(6, m.level);
        assertEquals(21 + 3 + 1, m.attack);
        assertEquals(16 + 2, m.defense);
        assertEquals(7 + 1 + 1, m.vitality);
        assertEquals((6 * 2 + 25 * 3 + 18) * 1100 / 1000, m.hp);
        assertArrayEquals(new int[] { 31, 27, 0, 32 }, m.moves);
    }

    @Test
    public void addEffectReusesItsTypeElseTakesTheHighestFreeSlot()
    {
        Monster m = kindOne();
        // New types fill slots from 9 downward, and a repeat of type 3 overwrites slot 9's value
        // and timer. With all ten slots taken, a new type goes to slot 0.
        m.addEffect(3, 5, 2);
        assertEquals(3, m.effectTypes[9]);
        m.addEffect(6, 1, 1);
        assertEquals(6, m.effectTypes[8]);
        m.addEffect(3, 9, 4);
        assertEquals(9, m.effectValues[9]);
        assertEquals(4, m.effectTimers[9]);
        for (int i = 0; i < 10; i++)
        {
            m.effectTypes[i] = 2;
        }
        m.addEffect(4, 1, 1);
        assertEquals(4, m.effectTypes[0]);
    }

    @Test
    public void updateEffectsActsByType()
    {
        Monster m = kindOne();
        m.hp = 5;
        m.totalHp = 500;
        m.addEffect(1, 0, 0);
        m.updateEffects();
        assertEquals(1, m.hp);
        assertEquals(0, m.effectTypes[9]);

        m.hp = 10;
        m.addEffect(3, 4, 1);
        // Type 3 with timer 1 takes 4 hp on each of two updates, from 10 to 2, and then stops;
        // type 6 lowers defense by its value only on the second update.
        m.updateEffects();
        m.updateEffects();
        assertEquals(2, m.hp);
        m.updateEffects();
        assertEquals(2, m.hp);

        m.defense = 50;
        m.addEffect(6, 7, 1);
        m.updateEffects();
        assertEquals(50, m.defense);
        m.updateEffects();
        assertEquals(43, m.defense);

        m.addEffect(7, 2, 5);
        m.updateEffects();
        assertEquals(7, m.effectTypes[9]);
        m.hp = 3;
        // Type 7 with timer 5 survives one update but is gone after the next, once hp is set to 3.
        m.updateEffects();
        assertEquals(0, m.effectTypes[9]);
    }

    @Test
    public void matchupsAndRelationsFollowTheElementCycle()
    {
        // With a third argument of 1, the next element in the cycle gets 110 and the previous one
        // 90; the third argument changes the result, as 214 at 8 and 110 at 9 show.
        assertEquals(110, Monster.getMatchupBonus(0, 1, 1));
        assertEquals(90, Monster.getMatchupBonus(1, 0, 1));
        assertEquals(100, Monster.getMatchupBonus(0, 2, 3));
        assertEquals(133, Monster.getMatchupBonus(4, 0, 3));
        assertEquals(72, Monster.getMatchupBonus(4, 3, 3));
        assertEquals(214, Monster.getMatchupBonus(3, 4, 8));
        assertEquals(110, Monster.getMatchupBonus(3, 4, 9));

        // Indices 0 to 4 wrap, with 4 followed by 0: equal elements give 4, one ahead gives 1, one
        // behind 3, two ahead 2, and two behind 0.
        assertEquals(4, Monster.getElementRelation(2, 2));
        assertEquals(1, Monster.getElementRelation(1, 2));
        assertEquals(1, Monster.getElementRelation(4, 0));
        assertEquals(3, Monster.getElementRelation(0, 4));
        assertEquals(3, Monster.getElementRelation(2, 1));
        assertEquals(0, Monster.getElementRelation(0, 3));
        assertEquals(2, Monster.getElementRelation(3, 0));
    }

    @Test
    public void stacksAddBaseStatsAndComeOffExactly()
    {
        Monster m = kindOne();
        m.addStack();
        assertEquals(21 + 6, m.attack);
        m.addStack();
        // The second stack adds 12, twice the first stack's 6, and two removals return every stat
        // exactly to its start, with stacks back at 1.
        assertEquals(21 + 6 + 12, m.attack);
        assertEquals(16 + 6 + 12, m.defense);
        assertEquals(3, m.stacks);
        m.removeStack();
        m.removeStack();
        assertEquals(21, m.attack);
        assertEquals(16, m.defense);
        assertEquals(7, m.vitality);
        assertEquals(1, m.stacks);
    }
}
