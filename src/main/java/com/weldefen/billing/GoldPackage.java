/*
 * Holds one purchasable package as a mutable serializable bean, filled either through setters or
 * by reading a flat JSON object key by key through JSONUtils. The same JSON object is handed to
 * OperationEvent, so the event's fields are read from the package's own top-level keys rather than
 * from a nested object. equals, hashCode and toString each cover every field, including the nested
 * event, so two packages are equal only when all values match.
 */
package com.weldefen.billing;

import com.weldefen.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoldPackage implements Serializable {
	/**
	 * A fixed serial version, so adding fields does not by itself stop earlier serialized packages
	 * from being read.
	 */
	private static final long serialVersionUID = 1L;
	private String desc;
	private String gameCode;
	private String source;
	private String currency;
	private String id;
	private String name;
	private int golds;
	private double cost;
	private double bonus;

	private String descriptionKey;
	private String financeid;

	private int discount;
	/**
	 * Must stay Serializable for GoldPackage serialization to succeed; OperationEvent implements
	 * Serializable.
	 */
	private OperationEvent event;
	/**
	 * Read from the JSON key isFirst, despite the field's spelling.
	 */
	private boolean isFrist;
	private int type;
	private int petId;
	private int gameGold;
	private int energy;
	private int friendPoint;
	private String unitPrice;
	private String petName;
	
	/**
	 * Leaves the strings and the event null, the numbers zero and isFrist false until setters run.
	 */
	public GoldPackage() {

	}

	/**
	 * Each value is read on its own by key, so the order of these lines has no effect. What a
	 * missing key yields is decided by JSONUtils.
	 */
	public GoldPackage(JSONObject jso) {
		desc = JSONUtils.getString(jso, "desc");
		gameCode = JSONUtils.getString(jso, "gameCode");
		source = JSONUtils.getString(jso, "source");
		currency = JSONUtils.getString(jso, "currency");
		id = JSONUtils.getString(jso, "id");
		name = JSONUtils.getString(jso, "name");
		descriptionKey = JSONUtils.getString(jso, "descriptionKey");
		financeid = JSONUtils.getString(jso, "financeid");
		golds = JSONUtils.getInt(jso, "golds");
		cost = JSONUtils.getDouble(jso, "cost");
		bonus = JSONUtils.getDouble(jso, "bonus");
		discount = JSONUtils.getInt(jso, "discount");
		type = JSONUtils.getInt(jso, "type");
		petId = JSONUtils.getInt(jso, "petId");
		gameGold = JSONUtils.getInt(jso, "gameGold");
		energy = JSONUtils.getInt(jso, "energy");
		friendPoint = JSONUtils.getInt(jso, "friendPoint");
		unitPrice = JSONUtils.getString(jso, "unitPrice");
		petName = JSONUtils.getString(jso, "petName");
		// Built from the same top-level object, so the event's name and desc come from the very
		// same name and desc keys as this package's, and its dates come from eventStartDate and
		// eventEndDate.
		event = new OperationEvent(jso);
		// Boolean.parseBoolean returns true only for the text true in any letter case. Null, empty
		// or any other text gives false; for example "1" gives false.
		isFrist = Boolean.parseBoolean(JSONUtils.getString(jso, "isFirst"));
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGolds() {
		return golds;
	}

	public void setGolds(int golds) {
		this.golds = golds;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public String getDescriptionKey() {
		return descriptionKey;
	}

	public void setDescriptionKey(String descriptionKey) {
		this.descriptionKey = descriptionKey;
	}

	public String getFinanceid() {
		return financeid;
	}

	public void setFinanceid(String financeid) {
		this.financeid = financeid;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public OperationEvent getEvent() {
		return event;
	}

	public void setEvent(OperationEvent event) {
		this.event = event;
	}

	public boolean isFrist() {
		return isFrist;
	}

	public void setFrist(boolean isFrist) {
		this.isFrist = isFrist;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPetId() {
		return petId;
	}

	public void setPetId(int petId) {
		this.petId = petId;
	}

	public int getGameGold() {
		return gameGold;
	}

	public void setGameGold(int gameGold) {
		this.gameGold = gameGold;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getFriendPoint() {
		return friendPoint;
	}

	public void setFriendPoint(int friendPoint) {
		this.friendPoint = friendPoint;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order with multiplier 31, starting from 1, so the result
		// depends on field order as well as on the values. Any field added must go into both this
		// method and equals.
		final int prime = 31;
		int result = 1;
		long temp;
		// A double's 64 bits are folded to 32 by XOR of the high and low halves. For example, 0.0
		// gives 0 while -0.0 gives 0x80000000 as an int, which matches the bitwise comparison in
		// equals.
		temp = Double.doubleToLongBits(bonus);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cost);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((currency == null) ? 0 : currency.hashCode());
		result = prime * result + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((descriptionKey == null) ? 0 : descriptionKey.hashCode());
		result = prime * result + discount;
		result = prime * result + energy;
		result = prime * result + ((event == null) ? 0 : event.hashCode());
		result = prime * result + ((financeid == null) ? 0 : financeid.hashCode());
		result = prime * result + friendPoint;
		result = prime * result + ((gameCode == null) ? 0 : gameCode.hashCode());
		result = prime * result + gameGold;
		result = prime * result + golds;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// Booleans add 1231 for true and 1237 for false, the same constants Boolean.hashCode uses.
		result = prime * result + (isFrist ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + petId;
		result = prime * result + ((petName == null) ? 0 : petName.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime * result + type;
		result = prime * result + ((unitPrice == null) ? 0 : unitPrice.hashCode());
		// The fields are mutable, so changing one after the package is placed in a hash-based
		// collection changes this value and can leave the entry unreachable there.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires an exact class match, so a subclass instance never equals a GoldPackage.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoldPackage other = (GoldPackage) obj;
		// Doubles are compared by bit pattern rather than with ==, so NaN equals NaN and 0.0
		// differs from -0.0, which keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(bonus) != Double.doubleToLongBits(other.bonus))
			return false;
		if (Double.doubleToLongBits(cost) != Double.doubleToLongBits(other.cost))
			return false;
		// Each reference field is compared null-safely: two nulls match, but a null and a non-null
		// do not.
		if (currency == null) {
			if (other.currency != null)
				return false;
		} else if (!currency.equals(other.currency))
			return false;
		if (desc == null) {
			if (other.desc != null)
				return false;
		} else if (!desc.equals(other.desc))
			return false;
		if (descriptionKey == null) {
			if (other.descriptionKey != null)
				return false;
		} else if (!descriptionKey.equals(other.descriptionKey))
			return false;
		if (discount != other.discount)
			return false;
		if (energy != other.energy)
			return false;
		// Delegates to OperationEvent.equals, which compares its name, desc and dates.
		if (event == null) {
			if (other.event != null)
				return false;
		} else if (!event.equals(other.event))
			return false;
		if (financeid == null) {
			if (other.financeid != null)
				return false;
		} else if (!financeid.equals(other.financeid))
			return false;
		if (friendPoint != other.friendPoint)
			return false;
		if (gameCode == null) {
			if (other.gameCode != null)
				return false;
		} else if (!gameCode.equals(other.gameCode))
			return false;
		if (gameGold != other.gameGold)
			return false;
		if (golds != other.golds)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isFrist != other.isFrist)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (petId != other.petId)
			return false;
		if (petName == null) {
			if (other.petName != null)
				return false;
		} else if (!petName.equals(other.petName))
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.equals(other.source))
			return false;
		if (type != other.type)
			return false;
		if (unitPrice == null) {
			if (other.unitPrice != null)
				return false;
		} else if (!unitPrice.equals(other.unitPrice))
			return false;
		// Reached only when every field has matched.
		return true;
	}

	@Override
	public String toString() {
		// Includes the event through its own toString; null fields print as null.
		return "GoldPackage [desc=" + desc + ", gameCode=" + gameCode + ", source=" + source + ", currency=" + currency + ", id=" + id + ", name=" + name + ", golds=" + golds + ", cost=" + cost + ", bonus=" + bonus + ", descriptionKey=" + descriptionKey + ", financeid=" + financeid + ", discount=" + discount + ", event=" + event + ", isFrist=" + isFrist + ", type=" + type + ", petId=" + petId + ", gameGold=" + gameGold + ", energy=" + energy + ", friendPoint=" + friendPoint + ", unitPrice=" + unitPrice + ", petName=" + petName + "]";
	}
}
