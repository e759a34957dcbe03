package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

/** Stand-in for androidx.appcompat's AppCompatEditText (its resources do not build here): a plain EditText. */
public class AppCompatEditText extends EditText {
	/**
	 * Only the Context constructor, unlike the library class, which also takes an AttributeSet for
	 * XML inflation.
	 */
	public AppCompatEditText(Context context) {
		super(context);
	}
}
