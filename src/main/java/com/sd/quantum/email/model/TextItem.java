package com.sd.quantum.email.model;

/**
 * A piece of text with its own typeface style and colour, for texts built from several styled parts.
 */
public class TextItem
{
  public TextItem(String text, int style, int color)
  {
    this.text = text;
    this.style = style;
    this.color = color;
  }

  public String text;
  public int style;
  public int color;
}
