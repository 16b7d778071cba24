/*
 * Holds the menu system: a table of entries read from a stream, a horizontal selector drawn for
 * group 0, and a five-row scrolling list drawn for the other groups. Movement, drawing and
 * activation share the static currentGroup, currentIndex, firstVisible and scroll fields.
 * loadEntries must run before any draw or move, because all of them index the arrays it builds.
 * activate applies an entry's effect on GameScreen and then switches to the linked group,
 * returning a code that stays -1 unless a case sets it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissionSelect
{

	/**
	 * Loaded only while null, so it survives repeated loadImages calls until releaseImages clears
	 * it.
	 */
	public static Image backgroundImage;

	/**
	 * Reloaded on every loadImages call and drawn only while group 0 is shown.
	 */
	public static Image headerImage = null;

	public Image iconImage;

	public boolean scrolling = false;
	/**
	 * Pixels the selector text has slid so far; reset to 0 once its magnitude reaches
	 * scrollTarget.
	 */
	public static int scrollOffset;
	public static int scrollTarget = 0;
	/**
	 * Number of current-group entries skipped before the list's first row.
	 */
	public static int firstVisible;

	/**
	 * Net sum of the steps taken by advance(step); activate clears it.
	 */
	public static int moveCount = 0;

	/**
	 * Counts the stream's entries plus the one appended after them.
	 */
	public static byte entryCount;

	public static byte[] nextIndex;

	public static byte[] groupIds;

	/**
	 * Both entryTypes and entryArgs values are passed to getString as text ids; selectedArg picks
	 * which entryArgs element is shown and applied.
	 */
	public static int[] entryTypes;
	public static int[][] entryArgs;

	/**
	 * activate moves to the entry whose orderIndex equals the current index, and advance() follows
	 * the current entry's orderIndex.
	 */
	public static byte[] orderIndex;

	public static boolean[] enabled;

	public static byte[] selectedArg;
	public static byte currentGroup = 0;
	public static byte currentIndex = 0;
	public static byte previousIndex;
	public String currentText = "";
	public static int scrollDirection = 0;

	public final void loadImages() {
		try {
			if (backgroundImage == null) {
				backgroundImage = ResourceLoader.loadImage(9);
			}
			headerImage = ResourceLoader.loadImage(10);
			if (iconImage == null) {
				iconImage = ResourceLoader.loadImage(6);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void releaseImages() {
		backgroundImage = null;
		headerImage = null;
		System.gc();
	}

	/**
	 * Each record is a group byte, a next byte, a type short, an order byte and an argument count
	 * byte, followed by that many shorts.
	 */
	public final void loadEntries(InputStream stream) {
		loadImages();

		// one extra slot for the trailing entry appended after the stream entries
		entryCount = ResourceLoader.readByte(stream);
		entryCount = (byte)(entryCount + 1);
		groupIds = new byte[entryCount];
		nextIndex = new byte[entryCount];
		entryTypes = new int[entryCount];
		entryArgs = new int[entryCount][];
		orderIndex = new byte[entryCount];
		selectedArg = new byte[entryCount];
		enabled = new boolean[entryCount];

		for (int i = 0; i < entryCount - 1; i++) {
			groupIds[i] = ResourceLoader.readByte(stream);
			nextIndex[i] = ResourceLoader.readByte(stream);
			entryTypes[i] = ResourceLoader.readShort(stream);
			orderIndex[i] = ResourceLoader.readByte(stream);
			selectedArg[i] = 0;
			enabled[i] = true;

			byte argCount = ResourceLoader.readByte(stream);
			entryArgs[i] = new int[argCount];

			for (int j = 0; j < argCount; j++) {
				entryArgs[i][j] = ResourceLoader.readShort(stream);
			}
			// entry 8 is always replaced by the type-76 toggle, restored from save slot 44
			if (i == 8)
			{
				// Entry 8's stream fields were already read, so later records stay aligned even
				// though these values replace them.
				groupIds[i] = 1;
				nextIndex[i] = 8;
				entryTypes[i] = 76;
				orderIndex[i] = 2;
				selectedArg[i] = 0;
				enabled[i] = true;
				entryArgs[i] = new int[2];
				entryArgs[i][0] = 20;
				entryArgs[i][1] = 19;
				selectedArg[i] = GameScreen.saveData[44];
			}
		}

		// The appended entry has type 21, no arguments and a nextIndex pointing at itself;
		// activate passes through type 21 entries by calling advance().
		groupIds[entryCount - 1] = 1;
		nextIndex[entryCount - 1] = (byte)(entryCount - 1);
		entryTypes[entryCount - 1] = 21;
		orderIndex[entryCount - 1] = 2;
		enabled[entryCount - 1] = true;
		entryArgs[entryCount - 1] = new int[0];

		// Needs at least 22 entries; describeItem later re-enables the type 26 mission entries
		// according to progress.
		for (int i = 13; i < 22; i++) {
			enabled[i] = false;
		}
	}

	public final void drawSelector(Graphics graphics, int y)
	{
		drawBackground(graphics);

		if (scrolling) {
			scrollOffset += 3 * scrollDirection;
		}
		// With scrollTarget 80, the offset grows by 3 per frame and stops at 81 after 27 frames,
		// then resets to 0.
		if (Math.abs(scrollOffset) >= Math.abs(scrollTarget)) {
			scrolling = false;
			scrollOffset = 0;
		}
		if (!scrolling) {
			updateText(0);
		}
		graphics.setClip(28, y, 120, 11);
		graphics.setColor(0);
		graphics.fillRect(28, y, 120, 11);
		if (!scrolling) {
			GameScreen.bigFont.draw(graphics, (176 >> 1) + scrollOffset, y, currentText, 1);
		}
		else if (scrollDirection < 0) {
			GameScreen.bigFont.draw(graphics, (176 - GameScreen.bigFont.stringWidth(describeItem(previousIndex)) >> 1) + scrollOffset, y, currentText, 0);
		}
		else {
			GameScreen.bigFont.draw(graphics, (176 + GameScreen.bigFont.stringWidth(describeItem(previousIndex)) >> 1) + scrollOffset, y, currentText, 2);
		}
		graphics.setClip(0, 0, 176, 208);
		if (!scrolling) {
			int i = GameScreen.bigFont.stringWidth(currentText);
			// Arrows sit just outside the label; for a text width of 40 they go at x 61 and x 111.
			GameScreen.bigFont.draw(graphics, (176 - i >> 1) + 4 - 11, y, "<", 0);
			GameScreen.bigFont.draw(graphics, (176 + i >> 1) - 4 + 7, y, ">", 0);
		}
	}

	/**
	 * Builds the label from the type text plus the chosen argument text. For type 26 it appends
	 * the mission number, index minus 12, and enables the entry only when saveData[0] is at least
	 * that number. For example, index 15 becomes ":3".
	 */
	private static String describeItem(int index)
	{
		String str = GameScreen.instance.getString(entryTypes[index]);
		if (entryArgs[index].length != 0) {
			str = str + ": " + GameScreen.instance.getString(entryArgs[index][selectedArg[index]]);
		}
		if (entryTypes[index] == 26) {
			int i = index - 13 + 1;
			str = str + ":" + i;
			enabled[index] = (i <= GameScreen.saveData[0]);
		}
		return str;
	}

	/**
	 * Strikes through a row with diagonal lines every 3 px across the text width plus 11, each
	 * line running from the top of the row to 11 px lower and to the left.
	 */
	private static void drawHatch(Graphics graphics, int y, String text) {
		int i = GameScreen.bigFont.stringWidth(text);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		for (int j = 0; j < i + 11; j += 3) {
			graphics.drawLine(88 - (i >> 1) + j, y, 88 - (i >> 1) - 11 + j, y + 11);
		}
	}

	private static int countInGroup(int group) {
		int i = 0;
		for (int j = 0; j < groupIds.length; j++) {
			if (groupIds[j] == group) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Walks the entries of the current group, skips the first firstVisible, and draws up to five
	 * rows 19 px apart. Triangles at the right edge show whether rows exist above or below.
	 */
	public final void drawList(Graphics graphics, int y) {
		drawBackground(graphics);
		int i = 0;
		int j = 0;
		graphics.setClip(0, 0, 176, 208);
		if (firstVisible > 0) {
			graphics.setColor(9517078);
			for (int k = 0; k < 6; k++) {
				graphics.drawLine(167 + k - 5, 50 + k, 167 - k - 5, 50 + k);
			}
		}
		if (firstVisible + 5 < countInGroup(currentGroup)) {
			graphics.setColor(9517078);
			for (int k = 0; k < 6; k++) {
				graphics.drawLine(167 + k - 5, 198 - k, 167 - k - 5, 198 - k);
			}
		}
		for (int k = 0; k < entryCount; k++) {
			if (groupIds[k] == currentGroup) {
				i++;
				if (i > firstVisible) {
					int m = y + j * 19;
					graphics.setClip(0, 0, 176, 208);
					// The marker appears on a row whose nextIndex equals currentIndex, not on a
					// row whose position equals it.
					if ((nextIndex[k] == currentIndex) && (iconImage != null)) {
						graphics.drawImage(iconImage, 0, m, 0);
					}
					GameScreen.bigFont.draw(graphics, 88, m, describeItem(k), 1);
					if (!enabled[k]) {
						drawHatch(graphics, m, describeItem(k));
					}
					j++;
					if (j == 5) {
						break;
					}
				}
			}
		}
		if (currentGroup == 3)
			GameScreen.bigFont.draw(graphics, 2, 206, GameScreen.instance.getString(21), 4);
	}

	private static void drawBackground(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.setClip(0, 0, 176, 208);
		graphics.fillRect(0, 0, 176, 208);
		if (backgroundImage != null) {
			graphics.drawImage(backgroundImage, 88 - backgroundImage.getWidth() / 2, 0, 0);
		}
		if ((currentGroup == 0) && (headerImage != null))
			graphics.drawImage(headerImage, 88 - (headerImage.getWidth() >> 1), 43, 0);
	}

	/**
	 * Jumps through the current entry's orderIndex, taking that entry's group and using its
	 * nextIndex as the new current index.
	 */
	public final void advance()
	{
		currentGroup = groupIds[orderIndex[currentIndex]];
		currentIndex = nextIndex[orderIndex[currentIndex]];
		scrolling = false;
		scrollOffset = 0;
	}

	/**
	 * Steps past entries of other groups and disabled ones. Outside group 0, hitting either end
	 * returns with no change to the index, moveCount or firstVisible.
	 */
	private void advance(int step)
	{
		byte b = currentIndex;
		// only the top-level group wraps around; other groups stop at their ends
		do {
			b = (byte)(b + step);
			if (b < 0) {
				if (currentGroup != 0) {
					return;
				}
				b = (byte)(entryCount - 1);
			}
			if (b >= nextIndex.length) {
				if (currentGroup != 0) {
					return;
				}
				b = (byte)(b % entryCount);
			}
		}while ((groupIds[b] != currentGroup) || (!enabled[b]));
		currentIndex = b;
		moveCount += step;
		// The window shifts on every successful move, bounded so that at most five rows remain
		// below it and it never goes under zero.
		if (step > 0) {
			if (firstVisible + 5 < countInGroup(currentGroup)) {
				firstVisible += 1;
			}
		}
		else if (firstVisible > 0)
			firstVisible -= 1;
	}

	/**
	 * Cycles the choice in both directions: with two arguments, 0 minus 1 becomes 1, and 1 plus 1
	 * wraps to 0 through the modulo.
	 */
	private static void shiftArgument(int index, int delta)
	{
		if (entryArgs[index].length == 0) {
			return;
		}

		selectedArg[index] = (byte)(selectedArg[index] + delta);
		if (selectedArg[index] < 0) {
			selectedArg[index] = (byte)(entryArgs[index].length - 1);
		}
		selectedArg[index] = (byte)(selectedArg[index] % entryArgs[index].length);
	}

	public final void decrementArgument(int index) {
		shiftArgument(index, -1);
	}

	/**
	 * Only group 0 animates, and previousIndex is kept so updateText can compose both old and new
	 * labels.
	 */
	public final void moveLeft()
	{
		if (currentGroup == 0) {
			scrolling = true;
		}
		previousIndex = currentIndex;
		advance(-1);

		updateText(-1);
	}

	public final void moveRight() {
		if (currentGroup == 0) {
			scrolling = true;
		}
		previousIndex = currentIndex;
		advance(1);

		updateText(1);
	}

	/**
	 * Gives the number of spaces needed to push the new label past half the 120 px strip. With the
	 * previous label 40 px wide and charWidth 6, the count is 40/6+1 = 7. It also sets
	 * scrollTarget, which is 80 for a 40 px current label.
	 */
	private String buildPadding()
	{
		String str = "";
		int k = (120 - GameScreen.bigFont.stringWidth(describeItem(previousIndex)) >> 1) / GameScreen.bigFont.charWidth + 1;

		for (int j = 0; j < k; j++) {
			str = str + " ";
		}

		scrollTarget = 120 + GameScreen.bigFont.stringWidth(describeItem(currentIndex)) >> 1;

		return str;
	}

	private void updateText(int direction)
	{
		if (scrolling) {
			if (direction == 1) {
				currentText = describeItem(previousIndex) + buildPadding() + describeItem(currentIndex);
			}
			else {
				currentText = describeItem(currentIndex) + buildPadding() + describeItem(previousIndex);
			}
			// Moving right slides the text left, and moving left slides it right.
			scrollDirection = -direction;
		}
		else {
			currentText = describeItem(currentIndex);
		}
	}

	/**
	 * Entry types 76, 18 and 5 copy the chosen argument into game settings; text id 19 stands for
	 * the "on" choice.
	 */
	public final void applyAction() {
		int soundArg = GameScreen.soundEnabled ? 19 : 20;

		switch (entryTypes[currentIndex]) {
		case 76:
			GameScreen.instance.tipsOn = entryArgs[currentIndex][selectedArg[currentIndex]] == 19;
			GameScreen.saveData[44] = (byte)(entryArgs[currentIndex][selectedArg[currentIndex]] == 19 ? 1 : 0);
			break;
		case 18:
			GameScreen.hardMode = entryArgs[currentIndex][selectedArg[currentIndex]] == 22 ? 0 : 1;
			break;
		case 5:
			// When the choice differs from the current sound state, entries 6 and 26 and the
			// current entry each step back one choice before the value is read again.
			boolean changed = soundArg != entryArgs[currentIndex][selectedArg[currentIndex]];
			if (changed)
			{
				decrementArgument(6);
				decrementArgument(26);
				decrementArgument(currentIndex);
			}
			if (entryArgs[currentIndex][selectedArg[currentIndex]] == 19) {
				GameScreen.soundEnabled = true;
				if (changed && (currentGroup == 1))
					GameScreen.playSound(0);
				GameScreen.soundEnabled = true;
			}
			else {
				GameScreen.stopAllSounds();
				GameScreen.soundEnabled = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggle types step their argument back by one. The other types set up game state and a return
	 * code before the group switch below.
	 */
	public final int activate()
	{
		firstVisible = 0;
		moveCount = 0;
		int i = -1;
		int j = 0;
		switch (entryTypes[currentIndex]) {
		case 76:
			decrementArgument(currentIndex);
			break;
		case 18:
			decrementArgument(currentIndex);
			break;
		case 2:
			i = 13;
			break;
		case 16:
			GameScreen.gameState = 11;
			break;
		case 25:
			i = 4;
			GameScreen.gameMode = 0;
			GameScreen.score = 0;

			GameScreen.saveData[18] = 0;
			GameScreen.saveData[19] = 0;
			Hero.lives = 3;
			GameScreen.world = 1;
			break;
		case 4:
			i = 15;
			break;
		case 3:
			GameScreen.previousState = GameScreen.gameState;
			i = 12;
			GameScreen.screenDrawn = false;
			break;
		case 26:
			GameScreen.score = 0;
			i = 4;
			// Missions start at entry 13, so entry 13 is world 1.
			GameScreen.world = currentIndex - 13 + 1;
			GameScreen.gameMode = 2;
			Hero.lives = 3;
			System.out.println("enter mission");
			break;
		case 24:
			// Outside groups 4 and 5, the score is restored from the save data: slots 18=44 and
			// 19=1 give 300.
			if ((currentGroup == 4) || (currentGroup == 5)) {
				i = 4;
			}
			else {
				i = 4;
				// score is stored little-endian in save slots 18 and 19
				GameScreen.score = (GameScreen.saveData[18] & 0xFF) + ((GameScreen.saveData[19] & 0xFF) << 8);
				GameScreen.world = GameScreen.saveData[17];
				Hero.lives = 3;
			}
			GameScreen.gameMode = 1;

			break;
		case 5:
		case 6:
			decrementArgument(currentIndex);
			break;
		case 29:
			GameScreen.needsRedraw = true;
			GameScreen.clearInput();
			GameScreen.prevKeys = 0;
			GameScreen.gameState = 3;
			break;
		case 28:
			j = 1;
			// Returns at once and skips the group switch below, since the menu has been reloaded.
			currentIndex = 0;
			currentGroup = 0;
			GameScreen.instance.loadMenu();
			GameScreen.playSound(0);
			break;
		default:
			break;
		}
		if (j != 0) {
			return i;
		}
		// Takes the first entry whose orderIndex matches the current index; if there is none, the
		// index and group are left as they are.
		for (int k = 0; k < entryCount; k++) {
			if (orderIndex[k] == currentIndex) {
				currentIndex = (byte)k;
				currentGroup = groupIds[currentIndex];
				break;
			}
		}

		if (entryTypes[currentIndex] == 21) {
			advance();
		}
		return i;
	}

}
