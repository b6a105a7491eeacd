/*
 * Holds one list row's title, header flag, page number and display order, and carries it between
 * components as a Parcelable.
 */
package com.pelriTro.android.gtaMyTestPrep.vocket;

import android.os.Parcel;
import android.os.Parcelable;

public class VocketItem implements Parcelable {

  private String  title;
  private boolean header;
  private int     pageNumber;
  private int     displayOrder;

  /**
   * Package-private; instances are filled through the setters.
   */
  VocketItem() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misreads every later field.
   */
  private VocketItem(Parcel in) {

    this.title = in.readString();
    // Any nonzero byte counts as a header; writeToParcel only ever writes 1 or 0.
    this.header = (in.readByte() != 0);
    this.pageNumber = in.readInt();
    this.displayOrder = in.readInt();

  }

  public int getDisplayOrder() {
    return this.displayOrder;
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  public String getTitle() {
    return this.title;
  }

  public boolean isHeader() {
    return this.header;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  public void setHeader(boolean header) {
    this.header = header;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.title);
    out.writeByte((byte) (this.header ? 1 : 0));
    out.writeInt(this.pageNumber);
    out.writeInt(this.displayOrder);
  }

  /**
   * Rebuilds items through the private Parcel constructor, as happens when the list is read back
   * from an intent extra.
   */
  public static final Creator<VocketItem> CREATOR = new Creator<VocketItem>() {
    @Override
    public VocketItem createFromParcel(Parcel in) {
      return new VocketItem(in);
    }

    @Override
    public VocketItem[] newArray(int size) {
      return new VocketItem[size];
    }
  };
}
