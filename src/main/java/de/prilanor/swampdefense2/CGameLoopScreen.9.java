package de.prilanor.swampdefense2;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Vector2;

public class CGameLoopScreen extends GameScreen {

    //variables
    float globalDrawXOffset, globalDrawYOffset;
    boolean doubleScale;
    float doubleScaleFactor;

    CTower tower[];
    int maxTower;

    boolean nextLevelUnlocked, hardUnlocked;

    SwampDefense2Activity mainGame;

    // towertype
    CTowerType BlockTowerType1, BlockTowerType2, BlockTowerType3;
    CTowerType TowerType2, TowerType3, TowerType4;
    CTowerType TowerType6, TowerType7, TowerType8, TowerType9;
    CTowerType SupportTowerType1;

    //ui position
    Vector2 iconSpecialAirPos, iconSpecialAirTextPos;
    Vector2 iconSpecialAtomPos, iconSpecialAtomTextPos;
    Vector2 iconSpecialSplashPos, iconSpecialSplashTextPos;
    Vector2 iconMoneyPos, textMoneyPos;
    Vector2 iconWavePos, textWavePos;
    Vector2 iconLivesPos, textLivesPos;
    Vector2 pauseButtonPos;
    Vector2 helpButtonPos;
    Vector2 scaleButtonPos;
    Vector2 fastForwardButtonPos;

    Vector2 nextWaveTimePos, nextWaveTimeValuePos;

    //Rect - buttons
    CRectangle pauseButtonRect, fastForwardButtonRect, scaleButtonRect, helpButtonRect;

    CRectangle getLivesButton;

    /**
     * Clamps the scroll offsets so the map never scrolls past the tile safe area. The offsets are
     * kept in unscaled units, so the scaled bounds are divided by doubleScaleFactor.
     */
    private void clampGlobalDrawOffset() {
        if (doubleScale) {
            // keep the scaled tilemap (1536 high) inside the tile safe area
            if (globalDrawXOffset > mainGame.tileSafeArea.X)
                globalDrawXOffset = mainGame.tileSafeArea.X;
            else if (globalDrawXOffset < -((mainGame.screenSize.X * doubleScaleFactor - mainGame.tileSafeArea.Width) / doubleScaleFactor))
                globalDrawXOffset = -((mainGame.screenSize.X * doubleScaleFactor - mainGame.tileSafeArea.Width) / doubleScaleFactor);

            // The upper Y bound is the safe-area top converted to unscaled units. With Y 20 and
            // factor 2 it is 10.
            if (globalDrawYOffset > (mainGame.tileSafeArea.Y / doubleScaleFactor)) {
                globalDrawYOffset = mainGame.tileSafeArea.Y / doubleScaleFactor;
            } else if (globalDrawYOffset < -((doubleScaleFactor * 1536.0f - mainGame.tileSafeArea.Height - mainGame.tileSafeArea.Y) / doubleScaleFactor)) {
                globalDrawYOffset = -((doubleScaleFactor * 1536.0f - mainGame.tileSafeArea.Height - mainGame.tileSafeArea.Y) / doubleScaleFactor);
            }

        } else {
            // unscaled: no horizontal scrolling, vertical limited to the safe area offset
            globalDrawXOffset = 0.f;
            // Without scaling, Y may move by at most the safe-area top in either direction, so the
            // range is [-Y, +Y].
            if (globalDrawYOffset > (mainGame.tileSafeArea.Y)) {
                globalDrawYOffset = mainGame.tileSafeArea.Y;
            } else if (globalDrawYOffset < -((mainGame.tileSafeArea.Y))) {
                globalDrawYOffset = -((mainGame.tileSafeArea.Y));
            }
        }

    }

    /**
     * Sets the hardUnlocked and nextLevelUnlocked flags to say what finishing the current level
     * unlocked in this call. A bonus level unlocks nothing, so both flags are false.
     */
    private void unLockNextLevel() {
        if (mainGame.currentLevel.isBonusLevel) {
            hardUnlocked = false;
            nextLevelUnlocked = false;
        } else {
            // hardUnlocked is true only the first time this level is finished, when its own
            // nextLevelUnlocked flag is still false.
            if (!mainGame.currentLevel.nextLevelUnlocked) {
                mainGame.currentLevel.nextLevelUnlocked = true;
                hardUnlocked = true;
            } else
                hardUnlocked = false;

            // unlock next level
            if (mainGame.currentLevel.index < 53) {
                int index = mainGame.currentLevel.index + 1;
                // Only a still-locked level counts. Replaying an earlier level leaves
                // nextLevelUnlocked false and does not unlock the bonus groups again.
                if (mainGame.level[index].locked) {
                    mainGame.level[index].locked = false;
                    // reaching certain levels also unlocks a group of bonus levels
                    if (index == 13) {
                        for (int i = 0; i < 3; i++) {
                            mainGame.bonusLevel[i].locked = false;
                            mainGame.bonusLevel[i].nextLevelUnlocked = true;
                        }
                    } else if (index == 25) {
                        for (int i = 3; i < 6; i++) {
                            mainGame.bonusLevel[i].locked = false;
                            mainGame.bonusLevel[i].nextLevelUnlocked = true;
                        }
                    } else if (index == 47) {
                        for (int i = 6; i < 9; i++) {
                            mainGame.bonusLevel[i].locked = false;
                            mainGame.bonusLevel[i].nextLevelUnlocked = true;
                        }
                    }
                    nextLevelUnlocked = true;
                } else {
                    nextLevelUnlocked = false;
                }
            } else {
                nextLevelUnlocked = false;
            }
        }

    }

    /**
     * Recomputes only the Y coordinates of the HUD icons, texts and buttons from tileSafeArea.Y.
     * Call it again whenever the safe area changes. X coordinates are left as they are.
     */
    public void setTilesaveDepends() {
        iconSpecialAirPos.Y = mainGame.tileSafeArea.Y + 20.f;
        iconSpecialAtomPos.Y = mainGame.tileSafeArea.Y + 20.f;
        iconSpecialSplashPos.Y = mainGame.tileSafeArea.Y + 20.f;

        iconSpecialAirTextPos.Y = mainGame.tileSafeArea.Y + 118.f;
        iconSpecialAtomTextPos.Y = mainGame.tileSafeArea.Y + 118.f;
        iconSpecialSplashTextPos.Y = mainGame.tileSafeArea.Y + 118.f;

        iconMoneyPos.Y = mainGame.tileSafeArea.Y + 28.f;
        iconWavePos.Y = mainGame.tileSafeArea.Y + 36.f;
        iconLivesPos.Y = mainGame.tileSafeArea.Y + 36.f;
        // Evaluates to the safe-area top itself, because iconLivesPos.Y is safe Y + 36.
        getLivesButton.Y = (int) (iconLivesPos.Y - 36.f);


        nextWaveTimePos.Y = mainGame.tileSafeArea.Y + 120.f;
        nextWaveTimeValuePos.Y = mainGame.tileSafeArea.Y + 115.f;

        textMoneyPos.Y = mainGame.tileSafeArea.Y + 40.f;
        textWavePos.Y = mainGame.tileSafeArea.Y + 40.f;
        textLivesPos.Y = mainGame.tileSafeArea.Y + 40.f;

        pauseButtonPos.Y = mainGame.tileSafeArea.Y + 40.f;
        // Each button rect is derived from its position, so the position must be assigned first.
        // The pause rect top is safe Y + 40 - 64, which is 24 above the safe area. The int cast
        // truncates.
        pauseButtonRect.Y = (int) pauseButtonPos.Y - 64;

        fastForwardButtonPos.Y = mainGame.tileSafeArea.Y + 20.f;
        fastForwardButtonRect.Y = (int) fastForwardButtonPos.Y - 20;

        scaleButtonPos.Y = mainGame.tileSafeArea.Y + 35.f;
        scaleButtonRect.Y = (int) scaleButtonPos.Y - 20;

        helpButtonPos.Y = mainGame.tileSafeArea.Y + 35.f;
        helpButtonRect.Y = (int) helpButtonPos.Y - 20;
    }

    /**
     * Returns the first unused slot among the first maxTower entries, or null when every slot is
     * in use. Callers must check for null. maxTower must not exceed tower.length.
     */
    CTower getFreeTower() {
        for (int i = 0; i < maxTower; i++) {
            if (!tower[i].isThere) {
                return tower[i];
            }
        }
        return null;
    }

    /**
     * Places the preset towers for a bonus level. Indices 2 and 5, and any index above 7, place
     * nothing. A tower is skipped without notice when no free slot is left, so a full pool gives a
     * partial layout.
     */
    public void initBonusLevel(int index) {
        CTower newTower;

        switch (index) {
            case 0:
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType2);
                    // Each tower is set up in the order init, setTilePos, upgrade(1), lifeTime,
                    // then rotation in radians. PI / 2 is a quarter turn and PI is a half turn.
                    newTower.setTilePos(2, 7);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI / 2.f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType3);
                    newTower.setTilePos(3, 5);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI);
                }
                break;
            case 1:
                // The blocks form a wall along row 4 at columns 2-5, going down column 5 to row 6,
                // and a second wall at columns 10-13.
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(2, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(3, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(4, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(5, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(5, 5);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(5, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(11, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(12, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(13, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(10, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                // This tower stands under the right-hand wall at (10, 5). Unlike the others, it
                // does not reset lifeTime.
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType2);
                    newTower.setTilePos(10, 5);
                    newTower.upgrade(1);
                    newTower.setRotation((float) Math.PI / 2.f);
                }
                break;
            case 3:
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType6);
                    newTower.setTilePos(6, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(SupportTowerType1);
                    newTower.setTilePos(5, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                break;
            case 4:
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType8);
                    newTower.setTilePos(9, 2);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI);
                }
                break;
            case 6:
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType9);
                    newTower.setTilePos(3, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI / 2.f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType4);
                    newTower.setTilePos(4, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI / 2.f);
                }
                break;
            case 7:
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType3);
                    newTower.setTilePos(6, 2);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(TowerType7);
                    newTower.setTilePos(4, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation((float) Math.PI / 2.f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(SupportTowerType1);
                    newTower.setTilePos(5, 4);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }

                // A row of six blocks on row 6, columns 7-12.
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(7, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(8, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(9, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(10, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(11, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                newTower = getFreeTower();
                if (newTower != null) {
                    newTower.init(BlockTowerType1);
                    newTower.setTilePos(12, 6);
                    newTower.upgrade(1);
                    newTower.lifeTime = 0.0f;
                    newTower.setRotation(0.0f);
                }
                break;
        }
    }

}
