/*
 * A menu button widget whose listener links XML layout and drawing to the main menu screen. When
 * an XML element is read, the widget stores itself in one of the menu screen's button fields,
 * picked by its name. After each draw, an active widget with an overlay texture gets that overlay
 * painted additively over its image. The overlay's alpha follows a static pulse shared by all
 * instances and advanced through advancePulse.
 */
package de.prilanor.swampdefense2;

import game.engine.BlendMode;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.SortMode;
import engine.Texture;
import engine.Vec2;
import game.engine.Widget;
import game.engine.WidgetListener;
import game.engine.XmlUtil;

import org.w3c.dom.Node;

public class MenuEntity extends Widget {
	/**
	 * The glow is drawn only while this is true and an overlay is also set.
	 */
	boolean active = false;

	/**
	 * An extra shift added to the overlay's centred position just before it is drawn.
	 */
	Vec2 glowOffset = new Vec2(0, 0);
	Texture overlay = null;

	WidgetListener		menuListener;

	SwampDefense2Activity activity;

	public MenuEntity(GameActivity context) {
		super(context);
		menuListener = new WidgetListener() {
			
			@Override
			public void onXmlElement(String key, Widget entity, Node element) {
				String id = entity.name;
				MenuEntity menuEntity = (MenuEntity) entity;
        		SwampDefense2Activity activity = (SwampDefense2Activity)entity.context;
        		MainMenuScreen menu = activity.menuScreen;
				// Widgets with no name or an empty name are not registered. Names that match no
				// branch leave the menu screen untouched; compareTo returning 0 means an exact
				// match.
				if (id != null && id.length() > 0) {
					if (id.compareTo("play") == 0)
						menu.levelButton = menuEntity;
					else if (id.compareTo("shop") == 0)
						menu.shopButton = menuEntity;
					else if (id.compareTo("highscore") == 0)
						menu.aboutButton = menuEntity;
					else if (id.compareTo("help") == 0)
						menu.howToPlayButton = menuEntity;
					else if (id.compareTo("moregames") == 0)
						menu.highscoresButton = menuEntity;
					else if (id.compareTo("soundon") == 0)
						menu.musicButton = menuEntity;
					else if (id.compareTo("soundoff") == 0)
						menu.soundButton = menuEntity;
					else if (id.compareTo("soundfx") == 0)
						menu.effectsButton = menuEntity;

					else if (id.compareTo("facebook") == 0)
						menu.gameCenterButton = menuEntity;

					else if (id.compareTo("rate") == 0)
						menu.moreGamesButton = menuEntity;
					else if (id.compareTo("removeads") == 0)
						menu.removeAdsButton = menuEntity;

					else if (id.compareTo("cloudconnect") == 0)
						menu.connectButton = menuEntity;
					else if (id.compareTo("cloudload") == 0)
						menu.cloudLoadButton = menuEntity;
					else if (id.compareTo("cloudsave") == 0)
						menu.cloudSaveButton = menuEntity;
					else if (id.compareTo("reward") == 0)
						menu.rewardsButton = menuEntity;
					else if (id.compareTo("settings") == 0)
						menu.quitButton = menuEntity;
				}
			}
			
			@Override
			public void onUpdated(Widget entity) {
				
			}
			
			@Override
			public Widget createWidget(GameActivity context) {
				// Widgets built through this listener are MenuEntity instances, which the casts in
				// the other callbacks depend on.
				return new MenuEntity(context);
			}
			
			@Override
			public void onPreDraw(Widget entity, Color _offsetColor) {
				
			}
			
			@Override
			public void onPostDraw(Widget entity, Color _offsetColor) {
				MenuEntity me = (MenuEntity) entity;

				if (me != null) {

					if (me.active == true && me.overlay != null) {

						// pulse runs 0..2, fold it into a 0..1..0 ramp
						float forceIt = (pulse > 1.0f) ? 1.0f - (pulse - 1.0f) : pulse;
						
						// Trace: pulse 1.5 gives forceIt 1 - 0.5 = 0.5, and pulse 0.5 also gives
						// 0.5, so the value rises and falls once per pulse cycle of 2 units.
						XmlUtil.clampAlphaToMax( _offsetColor, me.activity.tempColor, forceIt );
						// Adding the difference of half-sizes gives the overlay and the image a
						// shared centre; with an image half-width of 40 and an overlay half-width
						// of 50, the overlay starts 10 units further left.
						me.activity.tempPosition.x = me.left + me.offsetX
								+ (me.image.halfWidth - me.overlay.halfWidth);
						me.activity.tempPosition.y = me.top + me.offsetY
								+ (me.image.halfHeight - me.overlay.halfHeight);

						// The scene is reset into additive deferred mode only for the glow, then
						// reset and reopened with the plain begin so later drawing does not stay
						// additive.
						GameActivity.scene.init();
						GameActivity.scene.addBeginMode(SortMode.Deferred,
								BlendMode.Additive);
						me.activity.tempPosition.x += me.glowOffset.x;
						me.activity.tempPosition.y += me.glowOffset.y;
						GameActivity.scene.addPlain(me.overlay, me.activity.tempPosition,
								me.activity.tempColor);

						GameActivity.scene.init();
						GameActivity.scene.addBegin();
					}
				}
			}
			
			@Override
			public void onAttached(Widget entity) {
				
			}
		};
		setListener( menuListener );
		// Kept so the draw callback can reuse the activity's shared temp position and color; the
		// cast requires the context to be a SwampDefense2Activity.
		activity = (SwampDefense2Activity) context;
	}



	/**
	 * Static, so every active widget's glow pulses in step.
	 */
	static float	pulse	= 0;

	public static void advancePulse(float elapsedTime) {
		pulse += elapsedTime;
		// Wraps to 0 instead of subtracting 2, so any overshoot past 2 is dropped.
		if (pulse > 2f)
			pulse = 0;
	}
}
