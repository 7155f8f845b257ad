/*
 * Builds a map of installed fonts from a list of directories. Each file is parsed by TTFAnalyzer
 * and skipped when it yields no FontInfo. Fonts are keyed by their "name:style" signature, so a
 * later file with the same signature replaces an earlier one, and directory order decides which
 * wins. FontInfo stores style as text and as flags: bold is 1, italic is 2, both is 3, and
 * "regular" becomes an empty style.
 */
package com.elrovo.housebot.softwareremote;

import java.io.File;
import java.util.HashMap;

public class FontManager {

	// scans the given directories and maps each readable font by its signature
	public static HashMap<String, FontInfo>  enumerateFonts(String[] szDirectories) {

		final HashMap<String, FontInfo> mapInstalledFonts = new HashMap<String, FontInfo>();
		TTFAnalyzer metaDataReader = new TTFAnalyzer();

		for (String szDir : szDirectories) {
			File pDir = new File(szDir);

			if (pDir.exists()) {
				File[] listFiles = pDir.listFiles();

				// listFiles returns null when the path is not a directory or cannot be read.
				if (listFiles == null) continue;

				for (File pFile : listFiles) {
					FontInfo pInfo = metaDataReader.getTtfFontInfo(pFile.getAbsolutePath());
					if (pInfo == null) continue;
					
					// The path is set after parsing, so every mapped entry knows its own file.
					pInfo.szPath = pFile.getAbsolutePath(); // store path

					if (pInfo != null) mapInstalledFonts.put(pInfo.GetSignature(), pInfo);
				}
			}
		}

		return mapInstalledFonts;
	}

	public static class FontInfo {
		private String szName = null;
		private String szStyle = "";
		private int nStyle = 0;
		private String szPath = null;

		public FontInfo() {
		}

		public FontInfo(String szName, String szStyle) {
			this.szName = szName;
			this.szStyle = szStyle.equalsIgnoreCase("regular") ? "" : szStyle;
		}

		public FontInfo(String szFamily, int nItalic, int nWeight) {
			SetName(szFamily);

			// Weights of 700 and above count as bold; e.g. italic with weight 700 gives style 3,
			// "Bold Italic".
			if (nItalic == 1 && nWeight > 699) {
				nStyle = 1 + 2;
				szStyle = "Bold Italic";
			} else if (nItalic == 1) {
				nStyle = 2;
				szStyle = "Italic";
			} else if (nWeight > 699) {
				nStyle = 1;
				szStyle = "Bold";
			}
		}

		public String GetName() { return szName; }
		public String GetStyle() { return szStyle; }
		public int GetStyleType() { return nStyle; }
		public String GetPath() { return szPath; }

		public String GetSignature() {
			return szName+":"+szStyle;
		}

		public String GetSignatureWithDuplicatedWeight() {
			// Repeats the style in the name part; e.g. "Arial" with "Bold" gives "Arial
			// Bold:Bold".
			return szName+" "+szStyle+":"+szStyle;
		}

		public static String GetSignature(String szName, boolean bItalic, int nWeight) {
			// Produces the same key as the instance GetSignature; e.g. ("Arial", false, 400) gives
			// "Arial:".
			return szName+":"+(bItalic && nWeight > 699 ? "Bold Italic" : bItalic ? "Italic" : nWeight > 699 ? "Bold" : "");
		}

		public void SetName(String s) {
			// The style is used as a regex and stripped from the name; e.g. style "Bold" turns
			// "Arial Bold" into "Arial". The three-argument constructor calls this while szStyle
			// is still empty, so it stores the family name unchanged.
			if (!szStyle.isEmpty()) szName = s.replaceAll("\\s*"+szStyle+"\\s*", ""); // remove style name
			else
				szName = s;
		}

		public void SetStyle(String s) {
			this.szStyle = s.equalsIgnoreCase("regular") ? "" : s;

			// "light italic" maps to italic. A style matching none of these leaves nStyle at its
			// previous value.
			if (s.equalsIgnoreCase("bold italic")) nStyle = 1 + 2;
			else if (s.equalsIgnoreCase("italic") || s.equalsIgnoreCase("light italic")) nStyle = 2;
			else if (s.equalsIgnoreCase("bold")) nStyle = 1;
		}

		public static int GetStyleType(boolean bItalic, int nWeight) {
			return bItalic && nWeight > 699 ? 1+2 : bItalic ? 2 : nWeight > 699 ? 1 : 0;
		}
	}
}
