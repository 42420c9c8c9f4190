/*
 * Describes a named, time-limited event with optional start and end dates, built directly or from
 * a JSON object whose date strings DateUtil parses. hasEvent, leftDay and leftHour each compare
 * against the current time at the moment of the call, so their results change from one call to the
 * next. equals and hashCode both use name, desc and the two dates.
 */
package com.weldefen.billing;

import com.weldefen.utils.DateRange;
import com.weldefen.utils.DateUtil;
import com.weldefen.utils.JSONUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class OperationEvent implements Serializable
{
  private String name;

  private String desc;

  private Date startDate;

  private Date endDate;

  public OperationEvent()
  {
  }

  public OperationEvent(String name, String desc, Date startDate, Date endDate)
  {
    this.name = name;
    this.desc = desc;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public OperationEvent(JSONObject jso){
	    name = JSONUtils.getString(jso, "name");
	    desc = JSONUtils.getString(jso, "desc");
	    // The dates come from the eventStartDate and eventEndDate keys; DateUtil.parseStringToDate
	    // decides how missing or unparseable text is converted.
	    String start = JSONUtils.getString(jso, "eventStartDate");
	    String end = JSONUtils.getString(jso, "eventEndDate");
	    startDate = DateUtil.parseStringToDate(start);
	    endDate = DateUtil.parseStringToDate(end);
  }
  
  public boolean hasEvent(){
	  // False whenever either date is null; otherwise true only if now lies inside the range,
	  // under DateRange's own boundary rules.
	  return startDate != null && endDate != null ? new DateRange(startDate,endDate).contains(new Date()) : false;
  }
  
  public int leftDay(){
	  // Passes the end date first and now second; the sign and rounding of the result follow
	  // DateUtil.getDaysBetweenDates.
	  return DateUtil.getDaysBetweenDates(getEndDate(), new Date());
  }
 
   public long leftHour(){
	// Uses the same argument order as leftDay, counted in hours.
	return DateUtil.getHoursBetweenDates(getEndDate(), new Date());
  }
  
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDesc()
  {
    return desc;
  }

  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  public Date getEndDate()
  {
    return endDate;
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  public DateRange getDateRange()
  {
    // Builds a fresh range on each call and does not check the dates for null.
    return new DateRange(startDate, endDate);
  }

  @Override
public boolean equals(Object o)
  {
    boolean same = true;
    if (this != o) {
      if ((o == null) || (getClass() != o.getClass())){
    	  same = false;
      }else {
        OperationEvent that = (OperationEvent)o;

        // Checking stops at the first mismatch, and each field is compared null-safely, so two
        // nulls count as equal.
        if (this.desc != null ? !this.desc.equals(that.desc) : that.desc != null){
        	same = false;
        }else if (this.endDate != null ? !this.endDate.equals(that.endDate) : that.endDate != null){
        	same = false;
        }else if (this.name != null ? !this.name.equals(that.name) : that.name != null){
        	same = false;
        }else if (this.startDate != null ? !this.startDate.equals(that.startDate) : that.startDate != null){
        	same = false;
        }
      }
    }
    return same;
  }

  @Override
public int hashCode()
  {
    int result = name != null ? this.name.hashCode() : 0;
    result = 31 * result + (this.desc != null ? this.desc.hashCode() : 0);
    result = 31 * result + (this.startDate != null ? this.startDate.hashCode() : 0);
    result = 31 * result + (this.endDate != null ? this.endDate.hashCode() : 0);
    return result;
  }

  @Override
public String toString()
  {
    return "OperationEvent{name='" + this.name + '\'' + ", desc='" + this.desc + '\'' + ", startDate=" + this.startDate + ", endDate=" + this.endDate + '}';
  }
}
