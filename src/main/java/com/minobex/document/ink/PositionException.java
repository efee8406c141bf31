/*
 * Checked exception that keeps the PagePosition, possibly partly built, whose construction failed.
 */
package com.minobex.document.ink;

public final class PositionException extends Exception {
  final PagePosition position;
  
  PositionException(PagePosition position, String message) {
    super(message);
    this.position = position;
  }
}
