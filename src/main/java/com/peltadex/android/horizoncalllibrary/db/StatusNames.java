/*
 * Maps the status codes 0 to 13 to display names and returns "None" for any other value.
 */
package com.peltadex.android.horizoncalllibrary.db;

public class StatusNames {

  public static String describeStatus(int status) {
    // Every path through the switch reassigns this, so the initial value never survives.
    String description = "None";

    switch (status) {
    case 0:
      description = "Play";
      break;
    case 1:
      description = "Paused";
      break;
    case 2:
      description = "Record";
      break;
    case 3:
      description = "Recording";
      break;
    case 4:
      description = "Send";
      break;
    case 5:
      description = "Sending";
      break;
    case 6:
      description = "Pending";
      break;
    case 7:
      description = "Sent";
      break;
    case 8:
      description = "Delivered";
      break;
    case 9:
      description = "Undelivered";
      break;
    case 10:
      description = "New";
      break;
    case 11:
      description = "Seen";
      break;
    case 12:
      description = "Recalled";
      break;
    case 13:
      description = "Read";
      break;
    // Covers negative codes and codes above 13, giving the same "None" as the initial value.
    default:
      description = "None";
      break;
    }

    return description;
  }
}
