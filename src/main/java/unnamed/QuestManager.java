/*
 * Loads quest, condition and result tables as raw 4-byte records and runs quests against them.
 * findCondition picks a matching quest, and startQuest collects that quest's result rows. Each
 * advanceQuest call then applies one row through applyResult, until a final call unlocks the
 * player. Quest flags live in the static questData, and triggerReadyQuests replays the map edits
 * of finished quests.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QuestManager {
    public GameScreen game;
    public static int questCount;
    public static int conditionCount;
    public static int resultCount;
    /**
     * questData record id-1 holds active, done and repeatable in bytes 1 to 3; condition rows hold
     * quest id, kind, level and mark; result rows hold quest id, action, a and b.
     */
    public static byte[] questData;
    public static byte[] conditionData;
    public static byte[] resultData;
    /**
     * Indices into resultData for the active quest, in file order; activeIndex is the next
     * position to apply.
     */
    public int[] resultRows;
    public static int activeIndex = 0;
    public static int activeQuest = 0;

    public QuestManager(GameScreen game) {
        this.game = game;
    }

    /**
     * Records start at byte 2 because each file begins with the count header.
     */
    public void loadQuestData() {
        questCount = readCount("/data/quests.tgm");
        questData = new byte[questCount * 4];
        readRecords("/data/quests.tgm", 2, questData.length, questData);
        conditionCount = readCount("/data/qConditions.tgm");
        conditionData = new byte[conditionCount * 4];
        readRecords("/data/qConditions.tgm", 2, conditionData.length, conditionData);
        resultCount = readCount("/data/qResults.tgm");
        resultData = new byte[resultCount * 4];
        readRecords("/data/qResults.tgm", 2, resultData.length, resultData);
    }

    public int readCount(String fileName) {
        int high = 0;
        int low = 0;
        InputStream is = null;

        try {
            is = this.getClass().getResourceAsStream(fileName);
            high = is.read();
            low = is.read();
        } catch (IOException ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }

        }

        // The header holds two base-100 digits, so bytes 3 and 7 give 307 records.
        return high * 100 + low;
    }

    public void readRecords(String fileName, int seek, int len, byte[] buf) {
        InputStream is = null;

        try {
            is = this.getClass().getResourceAsStream(fileName);
            if (seek != 0) {
                is.skip(seek);
            }

            // An IOException, including a short file, is swallowed and leaves the unread part of
            // buf as it was, which is zero for a freshly allocated table.
            new DataInputStream(is).readFully(buf, 0, len);
        } catch (IOException ex) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ec) {
                }
            }
        }

    }

    /**
     * Re-applies every action-1 or action-4 result of an already-done quest, so the event-layer
     * edits of finished quests reach the current map again.
     */
    public void triggerReadyQuests() {

        for (int i = 0; i < resultCount; i++) {
            if (this.isDone(resultData[i * 4]) && (resultData[i * 4 + 1] == 1 || resultData[i*4+1]==4) ) {
                System.out.println("  ok");
                System.out.println(new StringBuffer(" ").append(resultData[i*4+1])
                        .append("  ").append(resultData[i*4+2])
                        .append("  ").append(resultData[i*4+3])
                        .toString()
                );
                this.applyResult(resultData[i * 4], resultData[i * 4 + 1], resultData[i * 4 + 2], resultData[i * 4 + 3],
                        true);
            }
        }

    }

    public boolean tryTrigger(int level, int mark, int kind) {
        int id = findCondition(level, mark, kind);
        // Quest ids start at 1, so 0 means no match.
        if (id != 0) {
            startQuest(id);
            return true;
        }
        return false;
    }

    /**
     * For example, if rows 4, 9 and 10 carry quest 5, resultRows becomes {4, 9, 10}. Both sides
     * compare as signed bytes, so ids above 127 still match.
     */
    public void startQuest(int newId) {
        game.playerLocked = true;
        activeQuest = newId;

        int resNum = 0;
        for (int i = 0; i < resultCount; i++) {
            if (resultData[i*4] == activeQuest) {
                resNum++;
            }
        }

        resultRows = new int[resNum];
        int j = 0;
        for (int i = 0; i < QuestManager.resultCount; i++) {
            if (QuestManager.resultData[i*4] == QuestManager.activeQuest) {
                resultRows[j] = i;
                j++;
            }
        }

        activeIndex = 0;
    }

    /**
     * Requires startQuest first; a quest with n results needs n + 1 calls, and the last call
     * finishes the quest.
     */
    public void advanceQuest(int id) {
        // After the last result the player is unlocked. A quest that is not repeatable is marked
        // done so it does not retrigger.
        if (activeIndex == resultRows.length) {
            game.playerLocked = false;
            if (!this.isRepeatable(id)) {
                this.setActive(id, (byte) 0);
                this.setDone(id, true);
            }

        } else {
            int idx = resultRows[activeIndex];
            applyResult(id, resultData[idx * 4 + 1], resultData[idx * 4 + 2], resultData[idx * 4 + 3], false);
            activeIndex++;
        }

    }

    public int findCondition(int level, int mark, int kind) {
        for (int i = 0; i < conditionCount; i++) {
            // | binds tighter than &&, so this is ... && isActive && (!isDone | isRepeatable); a
            // done quest still matches if it is repeatable.
            if (conditionData[i*4 + 1] == kind && conditionData[i*4 + 2] == level &&
                    conditionData[i*4 + 3] == mark && this.isActive(conditionData[i*4]) &&
                    !this.isDone(conditionData[i*4]) | this.isRepeatable(conditionData[i*4])) {
                // The first matching row in file order wins.
                if (this.allConditionsMet(conditionData[i * 4])) {
                    return conditionData[i * 4];
                }
            }
        }

        return 0;
    }

    /**
     * Rows of other kinds are ignored, so a quest with no kind-0 rows passes.
     */
    public boolean allConditionsMet(int id) {
        for (int i = 0; i < conditionCount; i++) {
            if (conditionData[i*4] == id) {
                if (conditionData[i*4 + 1] == 0) {
                    if (!game.menu.checkEnough(conditionData[i*4 + 2],
                            conditionData[i*4 + 3], true)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isActive(int id) {
        if (id == 0) {
            return false;
        }

        // For example, a stored 200 reads as -56, and -56 + 256 gives back 200.
        if (id < 0) {
            id += 256; // 将负数转换为无符号字节
        }

        if (questData[1 + (id - 1) * 4] == 0) {
            return false;
        }
        return true;
    }

    public boolean isRepeatable(int id) {
        if (id == 0) {
            return false;
        }

        if (id < 0) {
            id += 256; // 将负数转换为无符号字节
        }

        // A repeatable quest is never marked done by advanceQuest and stays matchable in
        // findCondition.
        if (questData[3 + (id - 1) * 4] == 0) {
            return false;
        }
        return true;
    }

    public boolean isDone(int id) {
        if (id == 0) {
            return false;
        }

        if (id < 0) {
            id += 256; // 将负数转换为无符号字节
        }

        if (questData[2 + (id - 1) * 4] == 0) {
            return false;
        }
        return true;
    }

    /**
     * applyResult passes levelIndex + 1, so the level byte counts from 1.
     */
    public boolean hasConditionFor(int id, int val) {
        for (int i = 0; i < conditionCount; i++) {
            if (conditionData[4 * i] == id && conditionData[4 * i + 2] == val) {
                return true;
            }
        }

        return false;
    }

    /**
     * Executes one result record. The action is its code, and a and b are its raw byte
     * arguments. restoring true means a batch restore, so no repaint happens per step.
     */
    public void applyResult(int id, int action, byte a, byte b, boolean restoring) {
        System.out.println(new StringBuffer("id :").append(id).append(" index:").append(action).append(" num1:")
                .append(a).append(" num2:").append(b).append(" isUpdate:").append(restoring).toString());
        switch (action) {
            case 1:
                // Level a is 1-based. b picks a 1-based itemTable entry whose slots (b-1)*3+1 and
                // +2 hold row and column, so b=2 reads itemTable[4] and itemTable[5].
                if (game.levelIndex == a - 1) {
                    MapView.eventLayer[GameScreen.itemTable[((b - 1) * 3 + 1)]][GameScreen.itemTable[(((b - 1) * 3) + 2)]] = 0;
                    // The next MapView.paint rebuilds the floor from the edited layer.
                    MapView.needsRedraw = true;
                    if (!restoring) {
                        game.repaintFrame();
                    }
                }
                break;
            case 2:
                game.menu.addItem(a, b);
                break;
            case 3:
                game.menu.removeItem(a, b);
                break;
            // Unlisted codes such as 16 do nothing; labels match by value, so placing default
            // before case 4 changes nothing.
            default:
                break;
            case 4:
                // This writes b into the event cell of itemTable entry a, but only if this quest
                // has a condition row for the current level.
                if (this.hasConditionFor(id, game.levelIndex + 1)) {
                    MapView.eventLayer[GameScreen.itemTable[((a - 1) * 3 + 1)]][GameScreen.itemTable[(((a - 1) * 3) + 2)]] = b;
                    MapView.needsRedraw = true;
                    if (!restoring) {
                        game.repaintFrame();
                    }
                }
                break;
            case 5:
                game.moveToward(a, b);
                break;
            case 6:
                if (a == 1) {
                    game.menu.setShopList(b);
                    game.state = 4;
                } else {
                    game.menu.listBag();
                    game.state = 6;
                }
                break;
            case 7:
                if (a != 0) {
                    this.setActive(a, b);
                }
                break;
            case 8:
                game.startDialog(a);
                break;
            case 9:
                game.showInfoPage(a, 168);
                break;
            case 10:
                game.battleUi.endMonsterFight();
                break;
            case 11:
                game.moveDir = a;
                game.limitFrameRate(300);
                System.out.println(new StringBuffer("face==").append(a).toString());
                break;
            case 12:

                game.battleUi.startBattle(new byte[]{a}, false);
                break;
            case 13:
                game.menu.learnedSkills[a] = 1;
                game.showMessage(new StringBuffer("学会 ").append(game.gameData.skillNames[a]).toString());
                break;
            case 14:
                game.tutorialStage = b;
                // Level a is stored 1-based.
                game.levelIndex = a - 1;
                game.moveSteps = 0;
                game.clearMove();
                game.state = 5;
                break;
            case 15:
                game.showMessage(game.gameData.messages[a]);
                game.limitFrameRate(60);
                break;
            case 17:
                game.returnToTitle(false);
                game.playerLocked = false;
        }

    }


    public void setActive(int id, byte active) {
        if (id < 0) {
            id += 256; // 将负数转换为无符号字节
        }
        questData[1 + (id - 1) * 4] = active;
    }

    public void setDone(int id, boolean done) {
        if (id < 0) {
            id += 256; // 将负数转换为无符号字节
        }
        questData[2 + (id - 1) * 4] = (byte) (done ? 1 : 0);

    }
}
