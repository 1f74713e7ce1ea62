/*
 * Splits a string into tokens through one lazily created shared instance. A Chinese character's
 * target is its pinyin, and everything else keeps its own text. The converter is chosen once in
 * the constructor: an ICU transliterator when available, otherwise a GB2312 code lookup that gives
 * only an initial letter.
 */
package com.cysaria.health.common.utils.string;

import android.icu.text.Transliterator;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 汉字转拼音: 把字符串拆成 Token, 汉字的 target 为其拼音(小写, 不带声调), 拉丁字母原样保留。
 * Android 7.0 及以上使用系统 ICU 的 Han-Latin 转换; 更低版本只能按 GB2312 区位得到拼音首字母。
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    /** GB2312 一级汉字各拼音首字母起始区位码(按 a~z, 无 i/u/v) */
    private static final int[] GB_LETTER_START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] GB_LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        Transliterator transliterator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // If building the transliterator fails at runtime, it stays null and toPinyin uses
                // the GB2312 lookup instead.
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (RuntimeException e) {
                transliterator = null;
            }
        }
        mTransliterator = transliterator;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * 拆分字符串: 连续的拉丁字母为一个 Token, 每个汉字及其他非空白字符各为一个 Token
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        // ASCII letters collect into one run, and any other character ends the run first. Example:
        // "ab 张c1" gives "ab", the pinyin for the character, "c" and "1". The space only ends a
        // run and is dropped.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 0x80 && Character.isLetter(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            // Only the basic CJK Unified Ideographs block is converted, so ideographs from other
            // blocks become plain tokens.
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                tokens.add(new Token(toPinyin(source)));
            } else if (!Character.isWhitespace(c)) {
                tokens.add(new Token(source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(latin.toString()));
        }
        return tokens;
    }

    private String toPinyin(String hanzi) {
        if (mTransliterator != null) {
            return mTransliterator.transliterate(hanzi).trim().toLowerCase(Locale.US);
        }
        byte[] bytes = hanzi.getBytes(Charset.forName("GB2312"));
        // A character that GB2312 cannot encode comes out as a single replacement byte and gives
        // an empty result.
        if (bytes.length < 2) {
            return "";
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < GB_LETTER_START[0] || code >= 0xD7FA) {
            return "";
        }
        // Scans from the highest start downward for the first one not above the code.
        // GB_LETTER_START has one more entry than GB_LETTERS, and its last entry serves only as
        // the upper bound checked above.
        for (int i = GB_LETTERS.length - 1; i >= 0; i--) {
            if (code >= GB_LETTER_START[i]) {
                return String.valueOf(GB_LETTERS[i]);
            }
        }
        return "";
    }

    public static class Token {
        /** 拼音(汉字)或原字符串 */
        public String target;

        public Token(String target) {
            this.target = target;
        }
    }
}
