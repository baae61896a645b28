/*
 * The constructor reads the six counters, the add methods raise them during play, and
 * saveStatistics writes them all back. Nothing is saved automatically, so counts gathered since
 * the last saveStatistics call are lost if it is not called.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;

import org.w3c.dom.Element;

/**
 * Totals over all games played, kept in statistics.bin.
 */
public class CStatistics
{
	static final String fileName = "statistics.bin";
	int killedEnemys, failedEnemys, spentMoney, wavesCompleted, levelLosed;
	float gameTime;

	public CStatistics()
	{
		xmlDoc doc = MiscHelper.openDoc(fileName);
		// When no file exists, every counter keeps Java's default of zero.
		if (doc != null)
		{
			Element e = MiscHelper.loadDoc(doc);
			killedEnemys = MiscHelper.parseIntegerOfElementAttribute(e, "killedEnemys");
			failedEnemys = MiscHelper.parseIntegerOfElementAttribute(e, "failedEnemys");
			spentMoney = MiscHelper.parseIntegerOfElementAttribute(e, "spentMoney");
			wavesCompleted = MiscHelper.parseIntegerOfElementAttribute(e, "wavesCompleted");
			levelLosed = MiscHelper.parseIntegerOfElementAttribute(e, "levelLosed");
			gameTime = MiscHelper.parseFloatOfElementAttribute(e, "gameTime");
			// The document is closed only when it was opened.
			MiscHelper.closeOpenDoc(doc);
		}
	}

	void addKilledEnemys() { killedEnemys++; }
	void addFailedEnemys() { failedEnemys++; }
	void addSpentMoney(int money) { spentMoney += money; }
	void addWavesCompleted() { wavesCompleted++; }
	void addLevelLosed() { levelLosed++; }
	void addGameTime(float time) { gameTime += time; }

	void saveStatistics()
	{
		// The attribute names must match those read in the constructor, or the renamed value loads
		// as whatever the parse helper returns for a missing attribute.
		xmlDocWriter writer = MiscHelper.startDoc(fileName, "Statistics");
		MiscHelper.writeAttribute(writer, "killedEnemys", Integer.toString(killedEnemys));
		MiscHelper.writeAttribute(writer, "failedEnemys", Integer.toString(failedEnemys));
		MiscHelper.writeAttribute(writer, "spentMoney", Integer.toString(spentMoney));
		MiscHelper.writeAttribute(writer, "wavesCompleted", Integer.toString(wavesCompleted));
		MiscHelper.writeAttribute(writer, "levelLosed", Integer.toString(levelLosed));
		// Float.toString keeps the fractional time that parseFloatOfElementAttribute reads back.
		MiscHelper.writeAttribute(writer, "gameTime", Float.toString(gameTime));
		MiscHelper.endDoc(writer, fileName, "Statistics");
	}
}
