// Stand-in for the PDF SDK's PdfActivity, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Activity that shows PDF documents; started through {@link PdfActivityIntentBuilder}. */
public class PdfActivity extends AppCompatActivity {
}
