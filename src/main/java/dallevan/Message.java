/*
 * Java proxy for a natively held message record with a long id and seven string fields, each read
 * and written through native getters and setters. Equality, hashing and toString read every field
 * through those getters. So each call crosses into native code, and the result reflects the native
 * values at that moment.
 */
package dallevan;

import go.Seq;

public final 	class Message implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	Message(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public Message() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * No Java fields back these accessors; every value lives on the native side.
	 */
	public final native String getHeadIcon();
	public final native void setHeadIcon(String v);

	public final native String getHtitle();
	public final native void setHtitle(String v);

	public final native String getHtitleType();
	public final native void setHtitleType(String v);

	public final native String getHtml();
	public final native void setHtml(String v);

	public final native long getId();
	public final native void setId(long v);

	public final native String getMessageType();
	public final native void setMessageType(String v);

	public final native String getName();
	public final native void setName(String v);

	public final native String getPosition();
	public final native void setPosition(String v);

	/**
	 * Compares the id first, then MessageType, HeadIcon, Name, Position, HtitleType, Htitle and
	 * Html. Two null strings count as equal; null against non-null does not.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Message)) {
			return false;
		}
		Message that = (Message)o;
		// The id is a primitive long, so it is compared with != rather than equals.
		if (this.getId() != that.getId()) {
				return false;
		}
		if (this.getMessageType() == null) {
			if (that.getMessageType() != null) {
				return false;
			}
		} else if (!this.getMessageType().equals(that.getMessageType())) {
			return false;
		}
		if (this.getHeadIcon() == null) {
			if (that.getHeadIcon() != null) {
				return false;
			}
		} else if (!this.getHeadIcon().equals(that.getHeadIcon())) {
			return false;
		}
		if (this.getName() == null) {
			if (that.getName() != null) {
				return false;
			}
		} else if (!this.getName().equals(that.getName())) {
			return false;
		}
		if (this.getPosition() == null) {
			if (that.getPosition() != null) {
				return false;
			}
		} else if (!this.getPosition().equals(that.getPosition())) {
			return false;
		}
		if (this.getHtitleType() == null) {
			if (that.getHtitleType() != null) {
				return false;
			}
		} else if (!this.getHtitleType().equals(that.getHtitleType())) {
			return false;
		}
		if (this.getHtitle() == null) {
			if (that.getHtitle() != null) {
				return false;
			}
		} else if (!this.getHtitle().equals(that.getHtitle())) {
			return false;
		}
		if (this.getHtml() == null) {
			if (that.getHtml() != null) {
				return false;
			}
		} else if (!this.getHtml().equals(that.getHtml())) {
			return false;
		}
		return true;
	}
	/**
	 * Hashes the same eight values that equals compares, so equal messages give equal hashes; the
	 * id is boxed to a Long in the array.
	 */
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {getId(), getMessageType(), getHeadIcon(), getName(), getPosition(), getHtitleType(), getHtitle(), getHtml()});
	}
	@Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
	}
	/**
	 * Lists every field as Name:value followed by a comma, including the last one. With id 5 and
	 * all strings null the result is
	 * Message{Id:5,MessageType:null,HeadIcon:null,Name:null,Position:null,HtitleType:null,Htitle:null,Html:null,}.
	 */
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Message").append("{");
	b.append("Id:").append(getId()).append(",");
	b.append("MessageType:").append(getMessageType()).append(",");
	b.append("HeadIcon:").append(getHeadIcon()).append(",");
	b.append("Name:").append(getName()).append(",");
	b.append("Position:").append(getPosition()).append(",");
	b.append("HtitleType:").append(getHtitleType()).append(",");
	b.append("Htitle:").append(getHtitle()).append(",");
	b.append("Html:").append(getHtml()).append(",");
		return b.append("}").toString();
	}
}
