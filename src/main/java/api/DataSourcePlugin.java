/*
 * Declares a data-source plugin contract: moving to a reference, reading events with getNext,
 * filtering, connecting and toggling an init mode.
 */
package api;

import api.pojo.Filter;
import api.pojo.dataref.DataRef;
import api.pojo.event.Event;

public interface DataSourcePlugin  extends Plugin{
	void goToRef(DataRef ref);
	
	DataRef getRef();

	Event getNext() throws Exception;

	void setFilter(Filter filter);

	Class<? extends DataRef> getReferenceClassType();
	
	void connect();
	
	void setInitModeON();
	
	void setInitModeOFF();
}
