/*
 * Chooses between Path drawing of StrokePath entries and Line drawing of segments.
 */
package com.minobex.android.dotnote.ui.stroke;

enum StrokeType {
   
   Path, 
   
   Line
}
