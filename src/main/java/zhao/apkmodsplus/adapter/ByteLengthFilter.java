/*
 * Limits an EditText to the byte length of the limit string, measured with the platform default
 * charset. It trims the inserted text from its end one character at a time until the whole edited
 * text fits.
 */
package zhao.apkmodsplus.adapter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class ByteLengthFilter implements InputFilter {
    final PagedEditor owner;
    private final String limit;

    // Shortens the input until the edited text is no longer than limit in bytes
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
        CharSequence result = source;
        boolean tooLong;
        do{
            // Each pass rebuilds the full edited text with the current candidate in place of
            // dest[dstart, dend). For example, with dest "ab", limit "abcd" and "xyz" typed at the
            // end: 5 bytes is more than 4, so end drops by one and "xy" gives 4 bytes, which is
            // returned.
            tooLong = (new SpannableStringBuilder(dest)).replace(dstart, dend, source.subSequence(start, end)).toString().getBytes().length > limit.getBytes().length;
            if(tooLong){
                end--;
                result = source.subSequence(start, end);
            }
        } while(tooLong);
        return result;
    }

    ByteLengthFilter(PagedEditor owner, String limit){
        super();
        this.owner = owner;
        this.limit = limit;
    }
}
