package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import java.util.List;

public class CGameLoopScreen extends GameScreen {
    public int lives;
    public int money;
    public int wave;
    int killedEnemy;
    public int spentMoney;
    public List<CExplosion> explosions; // enthält alle aktiven Explosions-Particle
    public List<CExplosion> removeExplosions; // enthält die zu entfernenden Explosions-Particle
    public boolean pause;
    public boolean lowFrame;
    public boolean levelDone;
    CLevel currentLevel;
    boolean nextLevelUnlocked;
    float gameTime;
    Vector2 gameOverTextPos;
    Texture2D textGameOverTexture;
    Texture2D textDifficultyNormal;
    Vector2 textDifficultyNormalPos;
    Texture2D textDifficultyHard;
    Vector2 textDifficultyHardPos;
    Texture2D gameOverKilledEnemiesTexture;
    Vector2 gameOverKilledEnemiesPos;
    Vector2 gameOverValueKilledEnemiesPos;
    Texture2D gameOverWavesCompletedTexture;
    Vector2 gameOverWavesCompletedPos;
    Vector2 gameOverValueWavesCompletedPos;
    Texture2D gameOverGameTimeTexture;
    Vector2 gameOverGameTimePos;
    Vector2 gameOverValueGameTimePos;
    Texture2D gameOverSpentMoneyTexture;
    Texture2D victoryHighScoreTexture;
    Texture2D victoryGamerscoreTexture;
    Texture2D textVictoryTexture;
    Texture2D currentStampTexture;
    Vector2 victoryValueHighScorePos;
    Vector2 victoryValueGamerscorePos;
    Vector2 gameOverSpentMoneyPos;
    Vector2 gameOverValueSpentMoneyPos;
    Vector2 detailBackFramePos;
    Texture2D detailBackFrameTexture;
    int levelDoneLivesCount;
    int levelDoneBossCount;
    float newWaveTime;

    public void levelDoneDraw(Color color) {
        spriteBatch.Draw(detailBackFrameTexture, detailBackFramePos, color);
        // lives == 0 is the game-over case; every other value is drawn as a victory.
        if (this.lives == 0) {
            this.spriteBatch.Draw(this.textGameOverTexture, this.gameOverTextPos, color);
            if (!this.currentLevel.hard) {
                this.spriteBatch.Draw(this.textDifficultyNormal, this.textDifficultyNormalPos, color);
            } else {
                this.spriteBatch.Draw(this.textDifficultyHard, this.textDifficultyHardPos, color);
            }
            this.spriteBatch.Draw(this.gameOverKilledEnemiesTexture, this.gameOverKilledEnemiesPos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.killedEnemy), this.gameOverValueKilledEnemiesPos, color);
            this.spriteBatch.Draw(this.gameOverWavesCompletedTexture, this.gameOverWavesCompletedPos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.wave), this.gameOverValueWavesCompletedPos, color);
            this.spriteBatch.Draw(this.gameOverGameTimeTexture, this.gameOverGameTimePos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, getLevelTimeString(), this.gameOverValueGameTimePos, color);
            this.spriteBatch.Draw(this.gameOverSpentMoneyTexture, this.gameOverSpentMoneyPos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.spentMoney), this.gameOverValueSpentMoneyPos, color);
        } else {
            this.spriteBatch.Draw(this.textVictoryTexture, this.victoryTextPos, color);
            if (!this.currentLevel.hard) {
                this.spriteBatch.Draw(this.textDifficultyNormal, this.textDifficultyNormalPos, color);
            } else {
                this.spriteBatch.Draw(this.textDifficultyHard, this.textDifficultyHardPos, color);
            }
            this.spriteBatch.Draw(this.gameOverKilledEnemiesTexture, this.gameOverKilledEnemiesPos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.killedEnemy), this.gameOverValueKilledEnemiesPos, color);
            this.spriteBatch.Draw(this.gameOverWavesCompletedTexture, this.gameOverWavesCompletedPos, color);
            // On victory the wave counter is not shown; the level's maxWaves is printed on both
            // sides of the slash.
            this.spriteBatch.DrawString(this.mainGame.Font, this.mainGame.currentLevel.maxWaves + "/" + this.mainGame.currentLevel.maxWaves, this.gameOverValueWavesCompletedPos, color);
            this.spriteBatch.Draw(this.gameOverGameTimeTexture, this.gameOverGameTimePos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, getLevelTimeString(), this.gameOverValueGameTimePos, color);
            this.spriteBatch.Draw(this.gameOverSpentMoneyTexture, this.gameOverSpentMoneyPos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.spentMoney), this.gameOverValueSpentMoneyPos, color);
            this.spriteBatch.Draw(this.victoryGamerscoreTexture, this.victoryGamerscorePos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(currentLevelDoneGamerScore), this.victoryValueGamerscorePos, color);
            this.spriteBatch.Draw(this.victoryHighScoreTexture, this.victoryHighScorePos, color);
            this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(this.score), this.victoryValueHighScorePos, color);
            drawStampCounter(color);
        }
    }
    boolean startMap;
    Vector2 victoryGamerscorePos;
    Vector2 victoryHighScorePos;
    Vector2 victoryTextPos;
    int gameTimeBonus;
    int lastHighscore;
    int lastMaxWave;
    int score;
    float stampAlpha;
    boolean stampDone;
    boolean nextStamp;
    int currentLevelDoneGamerScore;
    SwampDefense2Activity mainGame;
    boolean getLivesPanel;

    public void reset() {
        this.doubleScale = false;
        this.dontSwitchScale = false; //If this is true, the game wont switch the Scale while ingame
        if (this.mainGame.isTV) {
            this.dontSwitchScale = true;
        }
        // This check sets both scale flags last, so the result depends only on layoutYOffset: zero
        // means normal scale with switching allowed, any other value means double scale with
        // switching locked.
        if (this.mainGame.layoutYOffset == 0) {
            this.dontSwitchScale = false;
            this.doubleScale = false;
        } else {
            this.dontSwitchScale = true;
            this.doubleScale = true;
        }

        lowFrameCount = 0;
        lowFrame = false;

        this.getLivesPanel = false;

        this.iconHeardIndicatorTime = 0;

        this.startMap = true;
        this.globalDrawYOffset = mainGame.tileSafeArea.Y;
        this.globalDrawXOffset = 0;
        this.isMapDrag = false;
        this.fingerControledTower = null;
        this.fingerTagetTimer = 0;

        this.cGamerscore = 0;

        // Every active explosion is reset before the lists are cleared, so none keeps its state
        // into the next level.
        int size2 = this.explosions.size();
        for (int x = 0; x < size2; x++) {
            this.explosions.get(x).reset();
        }
        this.explosions.clear();
        this.removeExplosions.clear();

        size2 = this.destroyIndicator.size();
        // Mark each indicator as gone before clearing, so any remaining reference to it no longer
        // reads as present.
        for (int x = 0; x < size2; x++) {
            this.destroyIndicator.get(x).isThere = false;
        }
        this.destroyIndicator.clear();
        this.removeDestroyIndicator.clear();

        for (dropSpecialInterface dsi : this.dropSpecials) {

        }
        this.dropSpecials.clear();
        this.removeDropSpecials.clear();

        this.specialTimer = 0;

        this.lastSpecialTimer = -1;

        // The first wave countdown starts from the full interval.
        this.newWaveTimer = this.newWaveTime;
        this.wave = 0;
        // Starting lives must stay at 10 while setLevelDone divides by 10.0 for the lives bonus.
        this.lives = 10;
        this.money = this.startMoney;

        this.killedEnemy = 0;
        this.lostEnemy = 0;
        this.gameTime = 0;

        this.towerIcons.hideIcons();
        this.resetTowerIcons();
        this.towerOptionsIcons.hideIcons();

        this.pause = false;
        levelDone = false;
        fastForward = 0;

        // Only the first maxTower entries are cleared, so tower must hold at least maxTower
        // elements.
        for (int x = 0; x < this.maxTower; x++) {
            this.tower[x].removeTower();
        }


    }
    float globalDrawXOffset;

    /**
     * This sets levelDone, grants gamer score on victory, computes the leaderboard score, updates
     * the level records and persists them.
     */
    public void setLevelDone() {
        levelDone = true;

        // Each kill is worth 20 points, while each lost enemy below costs only 1.
        int killedEnemyScore = (this.killedEnemy * 20);

        // Gamer score is only granted and saved on victory; on game over, lives is 0 and only the
        // leaderboard score below is computed.
        if (this.lives > 0) {
            this.stampDone = false;
            this.stampAlpha = 1;
            this.nextStamp = false;
            // Integer division, so remainders are dropped: a cGamerscore of 130 on normal gives
            // 130 / 40 = 3, and on hard gives 130 / 60 = 2.
            this.levelDoneBossCount = this.cGamerscore / (this.currentLevel.hard ? 60 : 40);
            this.levelDoneLivesCount = this.lives;

            if (this.nextLevelUnlocked) {
                this.mainGame.shopScreen.gamerScore += 100;
                this.mainGame.setUnlockAchievements();
            }

            this.currentStampTexture = null;
            this.mainGame.shopScreen.gamerScore += this.cGamerscore;
            if (this.currentLevel.hard) {
                // Each remaining life adds 15 gamer score on hard and 10 on normal.
                this.mainGame.shopScreen.gamerScore += this.lives * 15;

            } else {
                this.mainGame.shopScreen.gamerScore += this.lives * 10;
            }
            this.mainGame.shopScreen.save();

            this.currentLevelDoneGamerScore = 0;
        }

        int lostEnemyScore = -lostEnemy;

        int livesBonus = 0;

        if (this.lives > 0) {
            // Bonus für schnelles Spielen: eine Stunde geteilt durch die Spielzeit
            this.gameTimeBonus = (int) ((3600.0f / gameTime));

            if (this.gameTimeBonus < 0) {
                this.gameTimeBonus = 0;
            }

            this.gameTimeBonus = this.gameTimeBonus * 1000;
        } else {
            this.gameTimeBonus = 0;
        }

        // lives is divided by the starting count of 10 from reset(), so a full set of lives gives
        // factor 1. Example: 5 lives and wave 12 give 0.5 * 7200 = 3600.
        livesBonus = (int) ((lives / 10.0f) * (wave * 600));

        // der Bestenlistenscore wird ermittelt
        score = killedEnemyScore + lostEnemyScore + this.gameTimeBonus + livesBonus;

        if (this.currentLevel.hard) {
            // The hard-mode factor applies to the summed score, including a negative one. Example:
            // 10000 becomes 17000.
            score = (int) ((score) * 1.7f);
        }

        //Level Top Score werden ermittelt
        lastHighscore = -1;
        lastMaxWave = -1;
        if (score > this.mainGame.currentLevel.highscore) {
            lastHighscore = this.mainGame.currentLevel.highscore;

            this.mainGame.currentLevel.highscore = score;
        }
        this.mainGame.sendAllScore();
        if (wave > this.mainGame.currentLevel.maxWave) {
            lastMaxWave = this.mainGame.currentLevel.maxWave;

            this.mainGame.currentLevel.maxWave = wave;
        }


        // Save only after the highscore and maxWave records have been updated, so the stored state
        // includes them.
        this.mainGame.saveGameState();
        this.mainGame.statistics.saveStatistics();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    CTower fingerControledTower;
    float fingerTagetTimer;
    List<CAnimParticle> destroyIndicator;
    List<CAnimParticle> removeDestroyIndicator;
    CTowerIcons towerIcons; // enthält die Liste der angezeigen Icons
    float iconHeardIndicatorTime;
    // bestimmt ob das Layout doppelt vergrößert zu den originalen Assets gezeichnet wird
    boolean doubleScale;
    int startMoney; // sagt wie viel Gold zu Beginn des level zur verfügung steht.
    CTower[] tower;
    int maxTower; // enthält die gesamtzahl der Türme die in der array

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    int cGamerscore;
    int lostEnemy;
    CTowerIcons towerOptionsIcons;
    float newWaveTimer;
    float specialTimer;
    int lastSpecialTimer;
    List<dropSpecialInterface> dropSpecials;
    List<dropSpecialInterface> removeDropSpecials;
    boolean isMapDrag;
    float globalDrawYOffset;
    boolean dontSwitchScale;
    int fastForward;
    int lowFrameCount;
    SpriteBatch spriteBatch;
}
