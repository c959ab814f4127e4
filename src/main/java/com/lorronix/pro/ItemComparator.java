package com.lorronix.pro;

import java.util.Comparator;

public class ItemComparator implements Comparator 
{
	 
	  /**
	   * Tasks with start date 0 sort after everything else and equal to each other; other items
	   * order by start date ascending, equal dates compare as 0.
	   */
	  public final int compare(Object a, Object b)
	  {
		 return ((AgendaEvent) a).isTask() && ((AgendaEvent)a).getStartDate() == 0 ?
			 (((AgendaEvent) b).isTask() && ((AgendaEvent)b).getStartDate() == 0 ? 0 : 1) :
			 ((AgendaEvent) b).isTask() && ((AgendaEvent)b).getStartDate() == 0 ? -1 :
		   ((AgendaEvent) a).getStartDate() == ((AgendaEvent)b).getStartDate() ? 0 :
		   ((AgendaEvent) a).getStartDate() > ((AgendaEvent)b).getStartDate() ? 1 :
	       ((AgendaEvent) a).getStartDate() < ((AgendaEvent)b).getStartDate() ? -1: 0;
	  }

}
