/*
 * A message body and its send date as read from JSON; the date stays a raw, unparsed string.
 */
package ir.melnovio.model;

import com.google.gson.annotations.SerializedName;

public class Message2 {

    @SerializedName("body")
    private String body;
    @SerializedName("sentDateDateTime")
    private String sentDate;

    public String getBody() {
        return body;
    }

    public String getSentDate() {
        return sentDate;
    }
}
