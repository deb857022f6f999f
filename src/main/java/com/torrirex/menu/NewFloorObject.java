/*
 * Holds a floor id with its text; both are set once.
 */
package com.torrirex.menu;

  public class NewFloorObject {
    public NewFloorObject(int floorId, String floorText) {
      this.floorId = floorId;
      this.floorText = floorText;
    }
    final int floorId;
    final String floorText;
  }
