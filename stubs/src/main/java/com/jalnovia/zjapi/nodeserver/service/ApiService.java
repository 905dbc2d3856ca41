// Stand-in for the service interface of the zjapi node server, another system that no registry serves.
package com.jalnovia.zjapi.nodeserver.service;

import java.util.Map;

public interface ApiService {
	String request(Map para);
}
