/*
 * Pulls events from an AWS JSON API over HTTP in time windows driven by the time-based parent
 * class. Each request serializes a body holding start and end seconds and any saved paging token.
 * It signs that body through the AWS steps (canonical request, then an HMAC-SHA256 authorization
 * header) and sends it through the shared HTTP service. extractNextToken stores the response's
 * NextToken in localConfig for the next request, and events are split out of the Events array and
 * read for EventTime and EventId. init must run first, because it sets both the configuration and
 * the formatter that every signing step uses.
 */
package impl.aws.datasource;

import api.exeptions.PluginErrorResponseException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xpolog.plugins.common.interfaces.services.http.BodyContentType;
import com.xpolog.plugins.common.interfaces.services.http.CallType;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import impl.timebased.TimeBasedPlugin;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import utils.ConfigInitMethods;
import utils.Encoder;

public class AwsPluginImpl extends TimeBasedPlugin {

	/**
	 * Built in init from the configured pattern and used for every X-Amz-Date value, so it is null
	 * until init has run.
	 */
	protected DateTimeFormatter formatter=null;
	
	@Override
	public void init(ObjectNode pluginConfig) throws Exception {
		this.pluginConfig=new AWSPluginConfig(pluginConfig);
		formatter=DateTimeFormatter.ofPattern(this.pluginConfig.getConfigAsString(AWSPluginConfig.FORMAT_FOR_NOW_FUNCTION));
		
	}
	
	@Override
	protected XpoLogHttpResponse sendRequest(Instant startTime,Instant endTime) throws Exception {
		// Starts with one retry allowed for an invalid-signature reply.
		return sendRequest(startTime, endTime, 1);
	}
	
	
	protected XpoLogHttpResponse sendRequest(Instant startTime,Instant endTime,int retryAttempts) throws Exception {
		
		CallType callType = CallType.valueOf(pluginConfig.getConfigAsString(AWSPluginConfig.CALL_TYPE));
		
		// Dividing epoch milliseconds by 1000 gives whole seconds, e.g. 1700000000500 ms becomes
		// 1700000000.
		LookupEventsRequest request=new LookupEventsRequestBuilder().
				setStartTime(startTime.toEpochMilli()/1000)
				.setEndTime(endTime.toEpochMilli()/1000).build();
		
		// A token saved by extractNextToken from the previous response continues paging; a null or
		// empty token sends the request without one.
		if(StringUtils.isNotEmpty(localConfig.get(NEXT_TOKEN))) {
			request.setNextToken(localConfig.get(NEXT_TOKEN));
		}
		
		String requestParams=mapper.writeValueAsString(request);

		
		// The headers are signed over this exact serialized string, which is also the body sent
		// below, so the two must stay the same value.
		Map<String,String> headersMap=buildHeadersMap(requestParams);
			
		
		XpoLogHttpMessageProperties messageProperties=new XpoLogHttpMessageProperties();

		String endpoint=calculateEndPoint();

		messageProperties.setBaseUrl(endpoint);
		messageProperties.setHeaderProperties(headersMap);
		messageProperties.setCallType(callType);
		messageProperties.setMessageBody(requestParams);
		messageProperties.setBodyContentType(BodyContentType.STRING);
		logger.info("parameters were "+messageProperties);
		XpoLogHttpResponse response=null;
		try {
			
			response = httpService.sendMessage(messageProperties);
		
			logger.info("STATUS\t: -> " +response.getStatusCode());
			logger.info("Content\t: -> " +response.getContent());
		} catch (IOException e) {
			throw new PluginErrorResponseException("send http message has failed",e);
		}
		
		// Any status outside the OK list is logged. Only a 400 whose body mentions
		// InvalidSignatureException is retried or thrown; every other failure still returns the
		// response to the caller.
		if(getPluginConfig().getListOfOkHttpStatuses().contains(response.getStatusCode())) {
			logger.debug("happy flow");
		}else {
			logger.error("response status code was "+response.getStatusCode());
			logger.error("with the content"+response.getContent());
			//invalid signature
			if(response.getStatusCode()== 400 &&response.getContent().contains("InvalidSignatureException")) {
				
				// With the value 1 passed by the two-argument overload, the first signature
				// failure resends once, building new headers and timestamps. A second failure
				// reaches 0 and throws.
				if(retryAttempts>0) {
					logger.error("retrying : ");
					retryAttempts--;
					return sendRequest(startTime, endTime, retryAttempts);
				}else {
					String message="plugin failed to get response \n"
							+ "parameters were "+messageProperties
							+ "response status code was "+response.getStatusCode()+"\n"
							+ "with the content"+response.getContent();
	
					throw new PluginErrorResponseException(message);
				}
				
			}
				
		}
			
		return response;
	}



	/**
	 * Replaces the configured placeholder in the endpoint template with the first selected region.
	 * calculateHost does the same for the host value used in the canonical headers.
	 */
	protected String calculateEndPoint() {
		return pluginConfig.getConfigAsString(AWSPluginConfig.END_POINT).replace(pluginConfig.getConfigAsString(AWSPluginConfig.REGION_PLACE_HOLDER), getPluginConfig().getRegion());
	}
	
	protected String calculateHost() {
		return pluginConfig.getConfigAsString(AWSPluginConfig.HOST).replace(pluginConfig.getConfigAsString(AWSPluginConfig.REGION_PLACE_HOLDER), getPluginConfig().getRegion());
	}
	
	/**
	 * The date in the canonical request, the date passed to the signer and the X-Amz-Date header
	 * each come from a separate getCurrentTimeStamp call. The signature must be built from the
	 * same amz_target and content type that are sent as headers.
	 */
	protected Map<String,String> buildHeadersMap(String requestParams){
		String amz_target = pluginConfig.getConfigAsString(AWSPluginConfig.AMZ_TARGET);
		//step 1-1 : calculate creq 
		String canonical_request=generateCanonicalRequest(requestParams,amz_target); 
		
		//step 1-2 : calculate authorization header  
		String authorization_header=buildAuthHeader(canonical_request);
		
		
		Map<String,String> headers=new HashMap<>();
		//step3 : add the 4 minimal headers
		headers.put("Content-Type", pluginConfig.getConfigAsString(AWSPluginConfig.CONTENT_TYPE));
		headers.put("X-Amz-Date", getCurrentTimeStamp());
		headers.put("X-Amz-Target", amz_target);
		headers.put(ConfigInitMethods.AUTHORIZATION, authorization_header);
		return headers;
	}



	/**
	 * Collects the canonical request, keys, date, region, service and signed-header list into a
	 * map, which ConfigInitMethods turns into the final Authorization value.
	 */
	protected String buildAuthHeader(String canonical_request) {
		Map<String,String> paramsMap=new HashMap<>();
		paramsMap.put("canonicalRequest", canonical_request);
		paramsMap.put(ConfigInitMethods.ACCESS_KEY, getPluginConfig().getAccessKey());
		paramsMap.put(ConfigInitMethods.SECRET_KEY, getPluginConfig().getSecretKey());
		paramsMap.put("X-Amz-Date", getCurrentTimeStamp());
		paramsMap.put("selectedRegion", getPluginConfig().getRegion());
		paramsMap.put("service",pluginConfig.getConfigAsString(AWSPluginConfig.SERVICE));
		paramsMap.put("signedHeaders",pluginConfig.getConfigAsString(AWSPluginConfig.SIGNED_HEADERS));
		
		return ConfigInitMethods.buildHmacSha256SignedAuthHeader(paramsMap);
	}



	/**
	 * Joins the parts with newlines in a fixed order: method, path "/", the empty query string,
	 * the header block, a blank line (the block's trailing newline plus the separator), the signed
	 * header names, then the hex payload value. Header lines must stay lowercase and in
	 * alphabetical order, and must match the configured SIGNED_HEADERS list.
	 */
	protected String  generateCanonicalRequest(String request_parameters, String amz_target) {

		String method = "POST"; 
		String canonical_uri = "/"; 
		String canonical_querystring = ""; 
		//canonical headers come in alphabetical order
		String canonical_headers = "content-type:"+ pluginConfig.getConfigAsString(AWSPluginConfig.CONTENT_TYPE)+ "\n"
									+ "host:" + calculateHost() + "\n"
									+ "x-amz-date:" + getCurrentTimeStamp() + "\n"
									+ "x-amz-target:" + amz_target + "\n";
	
		String payload_hash = Encoder.generateHex(request_parameters); 
		
		
		String canonical_request = method + "\n" + canonical_uri + "\n" 
									+ canonical_querystring + "\n" 
									+ canonical_headers + "\n" 
									+ pluginConfig.getConfigAsString(AWSPluginConfig.SIGNED_HEADERS) + "\n" + payload_hash; 
		
		return canonical_request;
	}

	
	protected String getCurrentTimeStamp() {
		return ConfigInitMethods.getNowInstantInFormat(formatter);
	}
	

	/**
	 * A missing NextToken stores null, so the next sendRequest sends no token.
	 */
	@Override
	protected void extractNextToken(XpoLogHttpResponse  response) throws JsonProcessingException {
		JsonNode jsonNode = mapper.readValue(response.getContent(), JsonNode.class);
		JsonNode nextToken=jsonNode.get("NextToken");
		if(nextToken!=null) {
			localConfig.put(NEXT_TOKEN, nextToken.asText());
		}else {
			localConfig.put (NEXT_TOKEN, null);
		}
	
	}
	
	/**
	 * Each element of the Events array is returned as its JSON text. A body without Events leaves
	 * eventNodes null, and forEach then throws.
	 */
	@Override
	protected List<String> extractRecordsFromEvent(String content) throws Exception {
		JsonNode jsonNode = mapper.readValue(content, JsonNode.class);
		ArrayNode eventNodes = (ArrayNode) jsonNode.get("Events");
		List<String> events = new ArrayList<>();
		
		eventNodes.forEach(e->events.add(e.toString()));
		return events;
	}
	
	
	/**
	 * EventTime is read as seconds with a fraction, e.g. 1700000000.25 becomes 1700000000250 ms.
	 * The event must be an ObjectNode, or the cast fails.
	 */
	@Override
	public Instant getTimeFromEvent(Object event) {
		double eventTime = ((ObjectNode) event).get("EventTime").asDouble();
		return Instant.ofEpochMilli((long) (eventTime*1000));
	}
	
	@Override
	public String getIdFromEvent(Object event) {
		return ((ObjectNode) event).get("EventId").asText();
	}

	@Override
	public void connect() {
		noOp();
		
	}

	@Override
	protected List<String> getRecordsFromUrlList(List<String> records) {
		noOp();
		
		return null;
	}

	/**
	 * The cast holds because init always stores an AWSPluginConfig.
	 */
	@Override
	public AWSPluginConfig getPluginConfig() {
		return (AWSPluginConfig) pluginConfig;
	}	
	

}
