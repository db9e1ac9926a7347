/*
 * Adds nothing of its own; all behaviour comes from GCMIntentServiceInheritance.
 */
package welvivan.VOCTV.app;

import com.welvivan.gcm.GCMIntentServiceInheritance;

public class GCMIntentService extends GCMIntentServiceInheritance
		{
    
}
