/*
 * Represents and validates Blu-ray "bd:" locator strings, either parsed from a URL or built from
 * numeric parts. The URL constructor runs parseURL, which looks for PLAYLIST, then JAR, then
 * SOUND. It passes the leading disc id and title to parseDiscTitle and the rest to a parser for
 * that keyword, and those parsers fill the id fields. The numeric constructors first format and
 * range-check a URL with buildURL, then copy the arguments into the same fields. Integer ids use
 * -1 and strings use null for "absent". equals compares those fields with normalized component
 * tags, and hashCode caches a URL rebuilt from the same fields.
 */
package org.bluray.net;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

public class BDLocator extends Locator implements javax.tv.locator.Locator {
  /**
   * Exactly 32 hex characters when set; null when the locator names no disc.
   */
  private String discId;
  /**
   * Title number, written as hexadecimal in the URL; -1 when absent.
   */
  private int titleNumber = -1;

  /**
   * Playlist, play item, mark, sound and jar ids all use -1 for "not given", so the is...Item
   * methods test against -1.
   */
  private int playListId = -1;
  private int playItemId = -1;
  private int markId = -1;
  /**
   * Tags such as "V1:1" or "P:2"; null when none were given.
   */
  private String [] componentTags;

  private int soundId = -1;

  private int jarId = -1;
  /**
   * Text after the "/" that follows a jar id, without the leading slash; null when the jar URL has
   * no path.
   */
  private String pathSegments = null;

  /**
   * Lazily built canonical URL used only by hashCode; stays null until the first hashCode call.
   */
  private String normUrl = null;

  // bd://
  // bd://discid.title
  // bd://discid.title.playlist
  // bd://discid.title.playlist.item
  // bd://discid.title.playlist.mark
  // bd://discid.title.playlist.item.tags
  // bd://discid.title.playlist.mark.tags

  // bd://discid.title.jar
  // bd://discid.title.jar/path

  // bd://discid.title.sound
  // bd://sound

  private static final int DISC_HEX_LEN = 32; // discId
  /**
   * Title digits are hex, so four digits reach "ffff" (65535), the first playback title.
   */
  private static final int TITLE_DIGIT_LEN = 4; // title_number
  private static final int TITLE_NUMBER_MAX = 999;
  private static final int PI_DIGIT_LEN = 5; // play item
  private static final int PI_ID_MAX = 998;
  private static final int PL_DIGIT_LEN = 5; // playlist_id
  private static final int PL_ID_MAX = 1999;
  private static final int MARK_DIGIT_LEN = 5; // mark_id
  private static final int MARK_ID_MAX = 998;
  private static final int JAR_DIGIT_LEN = 5; // jar_id
  private static final int JAR_ID_MAX = 99999;
  /**
   * Sound ids are exactly two hex digits, so 127 is written "7f".
   */
  private static final int SOUND_DIGIT_LEN = 2; // sound_id
  private static final int SOUND_ID_MAX = 127;

  private static final int TAG_DIGIT_LEN = 3; // tag (Vx, Ax)

  private static final int TOP_MENU_TITLE = 0;
  private static final int FIRST_PLAYBACK_TITLE = 65535;
  private static final int RESUME_TITLE = 65534;

  /**
   * The base class receives the raw URL first; parsing then fills the fields.
   */
  public BDLocator(String url) throws InvalidLocatorException {
    super(url);

    try {
      // substring and charAt on short input throw IndexOutOfBoundsException; e.g. "bd:/" leaves an
      // empty remainder, and str.substring(1) fails, which is reported as an invalid locator.
      parseURL(url);
    } catch(IndexOutOfBoundsException e) {
      throw new InvalidLocatorException(url);
    }
  }

  public BDLocator(String discId, int titleNumber, int playListId)
      throws InvalidLocatorException {
    // buildURL runs as the argument to super, so an out-of-range value throws before any field is
    // set.
    super(buildURL(discId, titleNumber, playListId, -1, -1, null));

    this.discId = discId;
    this.titleNumber = titleNumber;
    this.playListId = playListId;
  }

  public BDLocator(String discId, int titleNumber, int playListId,
                   int playItemId, int markId, String [] componentTags) 
      throws InvalidLocatorException {
    // buildURL has already range-checked every id and the tag format here.
    super(buildURL(discId, titleNumber, playListId, playItemId, markId, 
                   componentTags));

    this.discId = discId;
    this.titleNumber = titleNumber;
    this.playListId = playListId;

    // buildURL writes only the play item when both ids are set, so this rule is enforced
    // separately.
    if(playItemId != -1 && markId != -1) {
      throw new InvalidLocatorException("cannot specify valid playitem and " +
                                        "mark at the same time");
    }
    if(playItemId == -1 && markId == -1 && componentTags != null &&
       componentTags[0] != null) {
      throw new InvalidLocatorException("cannot specify component tags " + 
                                        "without playitem or mark");
    }
    this.playItemId = playItemId;
    this.markId = markId;

    if(componentTags != null) {
      for(int i = 0; i < componentTags.length; i++) {
        // Runs checkComponentTag in addition to buildURL's check because only checkComponentTag
        // requires a V1 tag to carry the number 1.
        checkComponentTag(componentTags [i]);
      }
    }
    this.componentTags = componentTags;
  }

  public BDLocator(String discId, int titleNumber, int jarId, int soundId)
      throws InvalidLocatorException {
    // Ranges of jar and sound ids are checked inside buildURL; the URL would show only the jar
    // when both are given.
    super(buildURL(discId, titleNumber, jarId, soundId));

    this.discId = discId;
    this.titleNumber = titleNumber;

    if(jarId != -1 && soundId != -1) {
      throw new InvalidLocatorException("cannot specify valid jar and sound " +
                                        "at the same time");
    }
    this.jarId = jarId;
    this.soundId = soundId;
  }

  public String getDiscId() {
    return discId;
  }

  public int getTitleNumber() {
    return titleNumber;
  }

  public int getPlayListId() {
    return playListId;
  }

  public int getPlayItemId() {
    return playItemId;
  }

  public int getMarkId() {
    return markId;
  }

  public String getPathSegments() {
    return pathSegments;
  }

  public int getJarFileId() {
    return jarId;
  }

  public int getSoundId() {
    return soundId;
  }

  public String [] getComponentTags() {
    return componentTags;
  }

  public boolean isPlayListItem() {
    return playListId != -1;
  }

  public boolean isJarFileItem() {
    return jarId != -1;
  }

  public boolean isSoundItem() {
    return soundId != -1;
  }

  /**
   * Returns the length of the leading field, up to the first sep or the end of the string, and
   * rejects fields longer than maxLen. Example: "0001.X" with maxLen 4 and '.' gives 4.
   */
  private static int getDigitLen(String str, int maxLen, int sep)
      throws InvalidLocatorException {
    int digitLen = str.indexOf(sep);
    if(digitLen == -1) {
      digitLen = str.length();
    }
    if(digitLen > maxLen) {
      throw new InvalidLocatorException("invalid digit: " + str);
    }
    return digitLen;
  }

  /**
   * digitLen is the length of the disc/title part before the keyword, and it selects the form.
   * Four or fewer characters is a title only. Exactly 32 is a disc id only. Up to 37 (32 + dot +
   * 4) is disc id plus title. Any other length is rejected.
   */
  private void parseDiscTitle(String path, int digitLen)
      throws InvalidLocatorException {
    if(digitLen <= TITLE_DIGIT_LEN) { // title_number
      // The length is recomputed from the first '.', so "1.PLAYLIST:..." reads just "1" as the
      // title.
      digitLen = getDigitLen(path, TITLE_DIGIT_LEN, '.');
      try {
        titleNumber = Integer.parseInt(path.substring(0, digitLen), 16);
      } catch(NumberFormatException e) {
        throw new InvalidLocatorException("invalid number for title number");
      }
    } else if(digitLen == DISC_HEX_LEN) { // discid
      discId = path.substring(0, DISC_HEX_LEN);
    } else if(digitLen <= DISC_HEX_LEN + 1 + TITLE_DIGIT_LEN) { // discid.title
      discId = path.substring(0, DISC_HEX_LEN);
      // Skips the 32 disc characters and the dot, then measures the title up to the next '.'.
      digitLen = getDigitLen(path.substring(DISC_HEX_LEN + 1), 
                             TITLE_DIGIT_LEN, '.');
      try {
        titleNumber = Integer.parseInt(path.substring(DISC_HEX_LEN + 1, 
                                                      DISC_HEX_LEN + 1 + 
                                                        digitLen), 16);
      } catch(NumberFormatException e) {
        throw new InvalidLocatorException("invalid number for title number");
      }
    } else {
      throw new InvalidLocatorException("invalid disc id and title number");
    }

    // -1 means no title was parsed, for example a disc id given alone. Otherwise the value must be
    // 1..999, top menu 0, first playback 65535 or resume 65534.
    if(titleNumber == -1) {
    } else if((titleNumber >= 1 && titleNumber <= TITLE_NUMBER_MAX) ||
              titleNumber == TOP_MENU_TITLE ||
              titleNumber == FIRST_PLAYBACK_TITLE ||
              titleNumber == RESUME_TITLE) {
    } else {
      throw new InvalidLocatorException("invalid number " + titleNumber + 
                                          " for title number");
    }

    // The disc-id-only branch copies 32 characters without inspecting them, so each is checked
    // here for being a hex digit.
    if(discId != null) {
      if(discId.length() != DISC_HEX_LEN) {
        throw new InvalidLocatorException("invalid disc id: " + discId);
      }
      for(int i = 0; i < DISC_HEX_LEN; i++) {
        if(Character.digit(discId.charAt(i), 16) == -1) {
          throw new InvalidLocatorException("invalid disc id: " + discId);
        }
      }
    }
  }

  /**
   * Accepts "V1:", "V2:", "A1:" or "A2:", or "P:", followed by at most three decimal digits.
   * Example: "A2:12" passes, while "A2:1234" has length 7 > 6 and is rejected. A V1 tag must also
   * carry the number 1.
   */
  private void checkComponentTag(String tag) throws InvalidLocatorException {
    int prefixLen;
    if(tag.startsWith("V1:") || tag.startsWith("V2:") ||
       tag.startsWith("A1:") || tag.startsWith("A2:")) {
      prefixLen = 3;
    } else if(tag.startsWith("P:")) {
      prefixLen = 2;
    } else {
      throw new InvalidLocatorException("invalid component tag: " + tag);
    }

    if(tag.length() > prefixLen + TAG_DIGIT_LEN) {
      throw new InvalidLocatorException("invalid component tag: " + tag);
    }
    try {
      int tagNumber = Integer.parseInt(tag.substring(prefixLen));
      if(tag.startsWith("V1:")) {
        if(tagNumber != 1) {
          throw new InvalidLocatorException("invalid number " + tag +
                                            " for component tag");
        }
      }
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number " + tag + 
                                        " for component tag");
    }
  }

  /**
   * path starts with the '.' that separates tags from the item or mark id; that dot is dropped,
   * and the rest is split on '&'. Example: ".V1:1&A1:2" gives {"V1:1", "A1:2"}.
   */
  private void parseComponentTags(String path) throws InvalidLocatorException {
    String tagList = path.substring(1);
    StringTokenizer tokenizer = new StringTokenizer(tagList, "&");

    // countTokens sizes the array so that each token fills one slot in order.
    String [] tags = new String[tokenizer.countTokens()];
    int i = 0;
    while(tokenizer.hasMoreTokens()) {
      String tag = tokenizer.nextToken();
      checkComponentTag(tag);
      tags[i++] = tag;
    }
    componentTags = tags;
  }

  private void parsePlayItem(String subPath) throws InvalidLocatorException {
    // Called only after the caller confirmed the ".ITEM:" prefix. The id is decimal up to the next
    // '.', and anything after it is component tags.
    subPath = subPath.substring(".ITEM:".length());

    int digitLen = getDigitLen(subPath, PI_DIGIT_LEN, '.');
    try {
      playItemId = Integer.parseInt(subPath.substring(0, digitLen));
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number for playitem id");
    }
    if(playItemId > PI_ID_MAX) {
      throw new InvalidLocatorException("invalid number " + playItemId + 
                                        " for playitem id");
    }

    if(subPath.length() == digitLen) {
      return;
    }

    parseComponentTags(subPath.substring(digitLen));
  }

  private void parsePlayListMark(String subPath) throws InvalidLocatorException {
    // Mirrors parsePlayItem for ".MARK:": a decimal id up to the next '.', then optional component
    // tags.
    subPath = subPath.substring(".MARK:".length());

    int digitLen = getDigitLen(subPath, MARK_DIGIT_LEN, '.');
    try {
      markId = Integer.parseInt(subPath.substring(0, digitLen));
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number for mark id");
    }
    if(markId > MARK_ID_MAX) {
      throw new InvalidLocatorException("invalid number " + markId +
                                        " for mark id");
    }

    if(subPath.length() == digitLen) {
      return;
    }

    parseComponentTags(subPath.substring(digitLen));
  }

  /**
   * The playlist id must be exactly five decimal digits, e.g. "00005". An optional ".ITEM:" or
   * ".MARK:" part may follow. Example: "PLAYLIST:00005.ITEM:3.V1:1" sets playListId 5 and
   * playItemId 3, then tags {"V1:1"}.
   */
  private void parsePlayList(String subPath) throws InvalidLocatorException {
    subPath = subPath.substring("PLAYLIST:".length());

    int digitLen = getDigitLen(subPath, PL_DIGIT_LEN, '.');
    // Unlike the item and mark ids, a shorter playlist id such as "5" is rejected here.
    if(digitLen != PL_DIGIT_LEN) {
      throw new InvalidLocatorException("invalid digit length for playlist id");
    }
    try {
      playListId = Integer.parseInt(subPath.substring(0, digitLen));
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number for playlist id");
    }
    if(playListId > PL_ID_MAX) {
      throw new InvalidLocatorException("invalid number " + playListId + 
                                        " for playlist id");
    }

    if(subPath.length() == digitLen) {
      return;
    }

    String itemOrMark = subPath.substring(digitLen);
    if(itemOrMark.startsWith(".ITEM:")) {
      parsePlayItem(itemOrMark);
    } else if(itemOrMark.startsWith(".MARK:")) {
      parsePlayListMark(itemOrMark);
    } else {
      throw new InvalidLocatorException("invalid playitem/mark id");
    }
  }

  /**
   * The jar id is decimal up to the first '/', and the rest is kept as path text. Example:
   * "JAR:00001/a/b" gives jarId 1 and pathSegments "a/b".
   */
  private void parseJarFile(String subPath) throws InvalidLocatorException {
    subPath = subPath.substring("JAR:".length());

    int digitLen = getDigitLen(subPath, JAR_DIGIT_LEN, '/');
    try {
      jarId = Integer.parseInt(subPath.substring(0, digitLen));
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number for jar id");
    }
    if(jarId > JAR_ID_MAX) {
      throw new InvalidLocatorException("invalid number " + jarId + " for jar id");
    }

    if(subPath.length() == digitLen) { // JAR:JAR_ID
      return;
    }
    // digitLen + 1 skips the '/' itself.
    pathSegments = subPath.substring(digitLen + 1);
  }

  /**
   * The sound id must be exactly two hex digits. Example: "7f" is 127 and allowed, but "80" is 128
   * and rejected.
   */
  private void parseSound(String subPath) throws InvalidLocatorException {
    subPath = subPath.substring("SOUND:".length());

    if(subPath.length() != SOUND_DIGIT_LEN) {
      throw new InvalidLocatorException("invalid digit length for sound id");
    }
    try {
      soundId = Integer.parseInt(subPath, 16);
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid number for sound id");
    }
    if(soundId > SOUND_ID_MAX) {
      throw new InvalidLocatorException("invalid number " + soundId + " for sound id");
    }
  }

  private void parseURL(String url) throws InvalidLocatorException {
    if(!url.startsWith("bd:/")) {
      throw new InvalidLocatorException("BDLocator must start with bd:/");
    }
    String str = url.substring("bd:/".length());

    int sepIndex;

    sepIndex = str.indexOf("PLAYLIST:");
    if(sepIndex != -1) {
      if(str.charAt(0) != '/') {
        throw new InvalidLocatorException("invalid separator: " + str.charAt(0));
      }
      if(sepIndex > 1) {
        parseDiscTitle(str.substring(1), sepIndex - 2);
      }
      parsePlayList(str.substring(sepIndex));
      return;
    }

    sepIndex = str.indexOf("JAR:");
    if(sepIndex != -1) { // disc/title/JAR:
      if(str.charAt(0) != '/') {
        throw new InvalidLocatorException("invalid separator: " + str.charAt(0));
      }
      if(sepIndex > 1) {
        parseDiscTitle(str.substring(1), sepIndex - 2);
      }
      parseJarFile(str.substring(sepIndex));
      return;
    }

    sepIndex = str.indexOf("SOUND:");
    if(sepIndex != -1) {
      if(str.charAt(0) != '/') {
        throw new InvalidLocatorException("invalid separator: " + str.charAt(0));
      }
      if(sepIndex > 1) {
        parseDiscTitle(str.substring(1), sepIndex - 2);
      }
      parseSound(str.substring(sepIndex));
      return;
    }

    // Fallback for plain disc/title locators: the "/" is searched after the first character, so
    // sepIndex is relative to str.substring(1). With str "/0ab1/x", sepIndex is 4, giving a title
    // digit length of 4.
    sepIndex = str.substring(1).indexOf("/");
    if(sepIndex != -1 && str.charAt(0) == '/') {
      parseDiscTitle(str.substring(1), sepIndex);
    } else {
      parseDiscTitle(str.substring(1), str.length() - 1);
    }
  }

  /**
   * Produces the "discid.title" fragment, with the title in lowercase hex: 65535 becomes "ffff"
   * and 10 becomes "a". Either part may be absent. Returns an empty string when discId is null and
   * titleNumber is -1.
   */
  private static String buildURL(String discId, int titleNumber)
      throws InvalidLocatorException {
    StringBuffer urlBuf = new StringBuffer();

    if(discId != null) {
      if(discId.length() != DISC_HEX_LEN) {
        throw new InvalidLocatorException("invalid disc id: " + discId);
      }
      for(int i = 0; i < DISC_HEX_LEN; i++) {
        if(Character.digit(discId.charAt(i), 16) == -1) {
          throw new InvalidLocatorException("invalid disc id: " + discId);
        }
      }
      urlBuf.append(discId);
    }

    if(titleNumber == -1) {
    } else if((titleNumber >= 1 && titleNumber <= TITLE_NUMBER_MAX) ||
               titleNumber == TOP_MENU_TITLE ||
               titleNumber == FIRST_PLAYBACK_TITLE ||
               titleNumber == RESUME_TITLE) {
      if(discId != null) {
        urlBuf.append(".");
      }
      urlBuf.append(Integer.toHexString(titleNumber));
    } else {
      throw new InvalidLocatorException("invalid title number: " + titleNumber);
    }

    return urlBuf.toString();
  }

  private static String buildURL(String discId, int titleNumber,
                                 int playListId, int playItemId, int markId,
                                 String [] componentTags)
      throws InvalidLocatorException {
    StringBuffer urlBuf = new StringBuffer("bd://");

    if(discId == null && titleNumber == -1) {
      if(playListId != -1) {
      } else {
        throw new InvalidLocatorException("invalid disc id/title number/playlist id");
      }
    } else {
      urlBuf.append(buildURL(discId, titleNumber));

      if(playListId != -1) {
        urlBuf.append(".");
      } else {
        return urlBuf.toString();
      }
    }

    if(playListId < 0 || playListId > PL_ID_MAX) {
      throw new InvalidLocatorException("invalid playlist id: " + playListId);
    }
    urlBuf.append("PLAYLIST:" + new DecimalFormat("00000").format(playListId));

    // The play item takes precedence, so a mark id is written only when the item id is -1.
    if(playItemId != -1) {
      if(playItemId < 0 || playItemId > PI_ID_MAX) {
        throw new InvalidLocatorException("invalid playitem id: " + playItemId);
      }
      urlBuf.append(".ITEM:" + playItemId);
    } else if(markId != -1) {
      if(markId < 0 || markId > MARK_ID_MAX) {
        throw new InvalidLocatorException("invalid mark id: " + markId);
      }
      urlBuf.append(".MARK:" + markId);
    }

    // Tags follow a single '.' and are joined with '&', matching the split in parseComponentTags.
    if(componentTags != null) {
      urlBuf.append(".");

      for(int i = 0; i < componentTags.length; i++) {
        if(i > 0) {
          urlBuf.append("&");
        }

        int prefixLen;
        if(componentTags[i].startsWith("V1:") ||
           componentTags[i].startsWith("V2:") ||
           componentTags[i].startsWith("A1:") ||
           componentTags[i].startsWith("A2:")) {
          prefixLen = 3;
        } else if(componentTags[i].startsWith("P:")) {
          prefixLen = 2;
        } else {
          throw new InvalidLocatorException("invalid component tag: " +
                                            componentTags[i]);
        }
        if(componentTags[i].length() > prefixLen + TAG_DIGIT_LEN) {
          throw new InvalidLocatorException("invalid component tag: " +
                                            componentTags[i]);
        }
        try {
          Integer.parseInt(componentTags[i].substring(prefixLen));
        } catch(NumberFormatException e) {
          throw new InvalidLocatorException("invalid number " + componentTags[i]
                                              + " for component tag");
        }

        urlBuf.append(componentTags[i]);
      }
    }

    return urlBuf.toString();
  }

  private static String buildURL(String discId, int titleNumber,
                                 int jarId, int soundId)
      throws InvalidLocatorException {
    StringBuffer urlBuf = new StringBuffer("bd://");

    if(discId == null && titleNumber == -1) {
      if(jarId != -1 || soundId != -1) {
      } else {
        throw new InvalidLocatorException("invalid disc/title/jar/sound ids");
      }
    } else {
      urlBuf.append(buildURL(discId, titleNumber));

      if(jarId != -1 || soundId != -1) {
        urlBuf.append(".");
      } else {
        return urlBuf.toString();
      }
    }

    if(jarId != -1) { // JAR:JAR_ID
      if(jarId < 0 || jarId > JAR_ID_MAX) {
        throw new InvalidLocatorException("invalid jar id: " + jarId);
      }
      urlBuf.append("JAR:" + new DecimalFormat("00000").format(jarId));
    } else if(soundId != -1) { // SOUND:SOUND_ID
      if(soundId < 0 || soundId > SOUND_ID_MAX) {
        throw new InvalidLocatorException("invalid sound id: " + soundId);
      }
      // Pads to the two hex digits that parseSound requires.
      if(soundId < 0x10) {
        urlBuf.append("SOUND:0" + Integer.toHexString(soundId));
      } else {
        urlBuf.append("SOUND:" + Integer.toHexString(soundId));
      }
    }

    return urlBuf.toString();
  }

  /**
   * Compares every parsed field rather than the URL text. Tags are compared after normalization,
   * so {"V1:001","P:2"} equals {"P:2","V1:1"}. Tags that cannot be normalized make the result
   * false.
   */
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
  
    if(obj instanceof BDLocator) {
      BDLocator loc = (BDLocator) obj;

      try {
        if(!compareString(discId, loc.getDiscId()) ||
           titleNumber != loc.getTitleNumber() ||

           playListId != loc.getPlayListId() ||
           playItemId != loc.getPlayItemId() ||
           markId != loc.getMarkId() ||
           !Arrays.equals(normalizeComponentTags(componentTags),
                          normalizeComponentTags(loc.getComponentTags())) ||

           soundId != loc.getSoundId() ||

           jarId != loc.getJarFileId() ||
           !compareString(pathSegments, loc.getPathSegments())) {
          return false;
        }
      } catch(InvalidLocatorException e) {
        return false;
      }
    } else {
      return false;
    }

    return true;
  }

  /**
   * Null-aware string comparison: two nulls are equal, and null never equals a non-null string.
   */
  private static boolean compareString(String thisStr, String thatStr) {
    if(thisStr == null) {
      return thatStr == null;
    }
    return thisStr.equals(thatStr);
  }

  /**
   * returns first occurrence of tag (V1, V2, A1, A2, P)
   * -1 if not found
   */
  private static int getTagIndex(String [] tags, String tagType) {
    if(tags != null && tagType != null) {
      for(int i = 0; i < tags.length; i++) {
        if(tags [i].startsWith(tagType)) {
          return i;
        }
      }
    } else {
      return -1;
    }
    return -1;
  }

  /**
   * Rebuilds the tags in the fixed order V1, V2, A1, A2, P, takes the first tag of each kind and
   * strips leading zeros by reparsing. Example: {"P:02","V1:1"} becomes {"V1:1","P:2"}.
   */
  private static String [] normalizeComponentTags(String [] componentTags)
      throws InvalidLocatorException {
    if(componentTags == null) {
      return null;
    }

    String [] tags = new String[componentTags.length];

    int i = 0;
    int cnt = 0;

    try {
      if((i = getTagIndex(componentTags, "V1:")) != -1) {
        tags[cnt++] = "V1:" + Integer.parseInt(componentTags[i].substring(3));
      }

      if((i = getTagIndex(componentTags, "V2:")) != -1) {
        tags[cnt++] = "V2:" + Integer.parseInt(componentTags[i].substring(3));
      }

      if((i = getTagIndex(componentTags, "A1:")) != -1) {
        tags[cnt++] = "A1:" + Integer.parseInt(componentTags[i].substring(3));
      }

      if((i = getTagIndex(componentTags, "A2:")) != -1) {
        tags[cnt++] = "A2:" + Integer.parseInt(componentTags[i].substring(3));
      }

      if((i = getTagIndex(componentTags, "P:")) != -1) {
        tags[cnt++] = "P:" + Integer.parseInt(componentTags[i].substring(2));
      }
    } catch(NumberFormatException e) {
      throw new InvalidLocatorException("invalid component tag: " + 
                                        componentTags[i]);
    }

    // Each kind contributes at most one tag, so a duplicate kind or an unknown prefix leaves cnt
    // short of the input length. Example: two "A1:" tags give cnt 1 against length 2.
    if(componentTags.length != cnt) {
      throw new InvalidLocatorException("invalid component tags");
    }

    return tags;
  }

  /**
   * Builds the URL from normalized fields, so locators that differ only in tag order or leading
   * zeros get the same hash; the result is cached in normUrl.
   */
  public int hashCode() {
    if(normUrl == null) {
      try {
        // jar or sound
        if(jarId != -1 || soundId != -1) {
          normUrl = buildURL(discId, titleNumber, jarId, soundId);
        } else {
          normUrl = 
            buildURL(discId, titleNumber, playListId,
                     playItemId, markId,
                     normalizeComponentTags(componentTags));
        }
      } catch (InvalidLocatorException e) {
      }
    }
    // normUrl stays null if the fields do not form a valid URL
    if(normUrl != null) {
      // A failed build leaves normUrl null, so later calls retry the build and return 0 again.
      return normUrl.hashCode();
    } else {
      return 0;
    }
  }
}
