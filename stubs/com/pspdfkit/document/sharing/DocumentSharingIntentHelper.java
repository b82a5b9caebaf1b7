// Stand-in for the PDF SDK's DocumentSharingIntentHelper, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

public final class DocumentSharingIntentHelper {

}
