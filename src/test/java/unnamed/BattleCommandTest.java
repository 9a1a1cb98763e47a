/*
 * Plays one battle turn of each kind (attack, skill and item) against a monster given 999 HP, so
 * it survives every turn and answers each one. Each command is picked by moving battle.menuCursor
 * with RIGHT and confirming with FIRE. The test waits on battle.state to pass from the command bar
 * to the monster's attack and back before the next command, since keys are only acted on in the
 * matching state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class BattleCommandTest {
    @Test
    public void attackSkillAndItemEachTakeATurnThatTheMonsterAnswers() {
        toLevelOne();
        BattleScreen battle = encounter();
        int[] hero = battle.playerStats;
        hero[0] = hero[2] = 200; // enough HP to outlast the turns below
        battle.monsterStats[0] = 999;
        press(FIRE); // 攻击
        waitFor("the monster's answer", () -> battle.state == BattleScreen.stateMonsterAttack);
        // The hero's hit is exact, with no random part: attack (playerStats[4]) less the monster's
        // defence (monsterStats[6]).
        assertEquals(999 - (hero[4] - battle.monsterStats[6]), battle.monsterStats[0]);
        waitFor("the command bar", () -> battle.state == BattleScreen.stateCommand);
        int taken = 200 - hero[0];
        int attack = battle.monsterStats[4];
        // The monster's hit is random: the hero's defence absorbs between half of itself and all
        // of itself, so attack 12 against defence 8 takes 4 to 8 HP.
        assertTrue(taken >= attack - hero[6] && taken <= attack - hero[6] / 2);
        // Kept as the frame count of the first strike, to check below that the skill's strike also
        // starts from frame one.
        int strikeFrames = battle.animTick; // the hero's strike, drawn frame by frame

        press(RIGHT);
        waitFor("技能", () -> battle.menuCursor == 1);
        press(FIRE); // the learnt skills only
        waitFor("the skill list", () -> battle.state == BattleScreen.stateSkillList);
        assertArrayEquals(new int[] { 0 }, battle.itemIndices);
        // Stamina sits one below skill 0's cost, so FIRE on it must be refused and the list stays
        // open.
        hero[1] = GameScreen.gameData.skillCost[0] - 1;
        press(FIRE); // too little stamina
        frames(6);
        assertEquals(BattleScreen.stateSkillList, battle.state);
        // Stamina is refilled to hero[3], so the next FIRE pays the cost, as the assertion below
        // checks.
        hero[1] = hero[3];
        press(FIRE);
        waitFor("the monster's answer", () -> battle.state == BattleScreen.stateMonsterAttack);
        assertEquals(hero[3] - GameScreen.gameData.skillCost[0], hero[1]);
        assertEquals(strikeFrames, battle.animTick); // the skill's strike is drawn from its first frame too
        waitFor("the command bar", () -> battle.state == BattleScreen.stateCommand);

        press(RIGHT);
        waitFor("物品", () -> battle.menuCursor == 2);
        press(FIRE); // the consumables held
        waitFor("the item list", () -> battle.state == BattleScreen.stateItemList);
        // Only consumables held are listed, here 小还丹 and 回气散, of which a new game starts with two
        // each.
        assertArrayEquals(new int[] { 20, 22 }, battle.itemIndices);
        hero[0] = 100;
        press(SOFT_RIGHT);
        // With the cursor on the first entry, 小还丹 (30 in the HP field of itemStats[20][0]) takes
        // HP from 100 to 130 and the count from 2 to 1.
        assertEquals(130, hero[0]);
        assertEquals(1, GameScreen.menu.counts[20]);
        assertEquals(BattleScreen.stateMonsterAttack, battle.state);
    }
}
