package zhao.apkmodsplus.adapter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Caps the whole edited text at the byte length of limit, using the platform's default charset.
 */
class ByteLengthFilter implements InputFilter {
    final PagedEditor owner;
    private final String limit;

    // Shortens the input until the edited text is no longer than limit in bytes
    @Override
    public CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l){
        CharSequence charsequence1 = charsequence;
        boolean flag;
        do{
            // For example, with limit "abcd" (4 bytes), existing text "ab" and typed "xyz", the
            // result would be 5 bytes, so the insertion is trimmed to "xy". Multi-byte characters
            // count for more than one byte.
            flag = (new SpannableStringBuilder(spanned)).replace(k, l, charsequence.subSequence(i, j)).toString().getBytes().length > limit.getBytes().length;
            if(flag){
                j--;
                charsequence1 = charsequence.subSequence(i, j);
            }
        } while(flag);
        return charsequence1;
    }

    ByteLengthFilter(PagedEditor pagededitor, String s){
        super();
        owner = pagededitor;
        limit = s;
    }
}
