package contact.pinyin;

import android.icu.text.Transliterator;

/**
 * Writes Chinese text in pinyin without tone marks ("张三" gives "zhangsan"); other letters and
 * signs are kept.
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

    private PinyinConverter() {
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        // The syllables come out separated by spaces; a name reads as one word.
        return transliterator.transliterate(text).replace(" ", "");
    }
}
