/*
 * Stores messages in the ActiveAndroid table Messages and lets them pass between Android
 * components as Parcelables. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, because Parcel values carry no names. The static queries select
 * messages by _id: all rows in ascending order, the highest or lowest row, rows below an id, or a
 * range. saveMessage persists one row.
 */
package com.evvivio.android.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Messages")
public class Message extends Model implements Parcelable
{

    /**
     * Unique on _id with REPLACE, so saving a message whose id already exists overwrites that row
     * instead of adding a duplicate.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    /**
     * Has no Column annotation, so it is not stored in the table, though it does travel in the
     * Parcel.
     */
    public String to;
    @Column(name = "Type")
    public String type;
    @Column(name = "Title")
    public String title;
    @Column(name = "AuthorName")
    public String author_name;
    @Column(name = "groupId")
    public int groupId;
    @Column(name = "Count")
    public String count;
    @Column(name = "Status")
    public boolean send = false;
    /**
     * Neither stored nor parceled, so it comes back as 0 after loading from the table or
     * unparceling.
     */
    public int index;

    public Message()
    {
    }

    public Message(Parcel in)
    {
        this.id = in.readInt();
        this.to = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.author_name = in.readString();
        this.groupId = in.readInt();
        this.count = in.readString();
        // The boolean is written as one byte, 1 for true, so any nonzero byte reads back as true.
        this.send = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(this.id);
        parcel.writeString(this.to);
        parcel.writeString(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.author_name);
        parcel.writeInt(this.groupId);
        parcel.writeString(this.count);
        parcel.writeByte((byte) (this.send ? 1 : 0));

    }

    public static final Creator<Message> CREATOR = new Creator<Message>()
    {
        @Override
        public Message createFromParcel(Parcel in)
        {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size)
        {
            return new Message[size];
        }
    };

    public static List<Message> getAll()
    {
        return new Select()
                .from(Message.class)
                .orderBy("_id ASC")
                .execute();
    }

    /**
     * Sorts descending and takes the first row, which gives the message with the highest _id.
     */
    public static Message latestId()
    {
        return new Select()
                .from(Message.class)
                .orderBy("_id DESC")
                .executeSingle();
    }

    public static Message lowestId()
    {
        return new Select()
                .from(Message.class)
                .orderBy("_id ASC")
                .executeSingle();
    }

    /**
     * Returns messages with _id strictly below the given id, oldest first; for example, id 10
     * yields ids up to 9.
     */
    public static List<Message> getBefore(int id)
    {
        return new Select()
                .from(Message.class)
                .where("_id < " + id)
                .orderBy("_id")
                .execute();
    }

    /**
     * Runs a full query and checks the list size, returning true when at least one row has this
     * _id.
     */
    public static boolean messageExist(int id)
    {
        List<Message> m = new Select()
                .from(Message.class)
                .where("_id = " + id)
                .orderBy("_id")
                .execute();

        return m.size() != 0;
    }

    /**
     * Half-open range in which last is included and first is not: first 50 and last 40 return ids
     * 40 through 49 in ascending order, and if last is not below first nothing matches.
     */
    public static List<Message> getSpecificMessages(int first, int last)
    {
        return new Select()
                .from(Message.class)
                .where("_id < " + first + " AND _id >= " + last)
                .orderBy("_id")
                .execute();
    }

    /**
     * Thin wrapper over Model.save, so the unique _id rule above decides between insert and
     * replace.
     */
    public static void saveMessage(Message message)
    {
        message.save();
    }
}
