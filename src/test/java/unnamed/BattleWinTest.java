/*
 * Wins a battle on purpose: the monster is left with 1 HP, and experience is set one short of the
 * threshold, so any reward levels the hero up. The test then checks every result message, the
 * level, the carried-over experience (reward - 1), the skill learnt at level 2 and the return to
 * the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class BattleWinTest {
    @Test
    public void aWinGivesExperienceALevelWithItsSkillAndGold() {
        toLevelOne();
        BattleScreen battle = encounter();
        int reward = battle.expReward;
        // One short of the threshold: after the level up, reward - 1 is all that is left over.
        battle.currentExp = BattleScreen.expToNextLevel - 1;
        battle.monsterStats[0] = 1;
        int gold = GameScreen.gold;
        press(FIRE);
        waitForResult(battle);
        assertEquals("战斗胜利", battle.messages[0]);
        assertEquals("获得" + reward + "点经验值", battle.messages[1]);
        assertEquals("恭喜你升级啦", battle.messages[2]);
        assertEquals("学会疾风剑", battle.messages[3]);
        assertEquals(2, BattleScreen.playerLevel);
        assertEquals(reward - 1, battle.currentExp);
        assertEquals(1, GameScreen.menu.learnedSkills[1]);
        assertTrue(GameScreen.gold >= gold);
        press(FIRE);
        waitFor("the map", () -> GameScreen.state == 0);
    }
}
