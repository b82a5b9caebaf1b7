// Stand-in for the PDF SDK's TextSelection, which is not served: only the members the tree calls.
package com.pspdfkit.datastructures;

public class TextSelection {
}
