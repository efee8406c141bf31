/*
 * Endpoints, width and color of one straight segment, drawn by drawLines.
 */
package com.minobex.android.dotnote.ui.stroke;

final class LineSegment {

   float x0;
   float y0;
   float x1;
   float y1;
   double width;
   int color;
}
