/*
 * Checks FFMeta's describe calls: a schema id gives an XML Schema, a service id a WSDL, and no id
 * a SOAP-ENV:Client fault.
 */
package com.lanvebex.enovfederationclient.soap;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lanvebex.enovfederationclient.stubs.FederationServerStandIn;

public class FFMetaTest {

  @Test
  public void describesSchemaAndServiceAndFaultsWithoutId() throws Exception {
    FederationServerStandIn server = new FederationServerStandIn(0, null, null);
    try {
      FFMeta meta = new FFMeta("http://127.0.0.1:" + server.getPort() + "/ff/soap", "Employee");
      assertTrue(meta.invoke());
      assertEquals("doSchema", meta.getAction());
      assertEquals("Employee", meta.getDocument().getDocumentElement()
          .getElementsByTagName("xsd:element").item(0).getAttributes().getNamedItem("name").getNodeValue());

      // Setting a service target switches the request to a WSDL, whose root element is
      // definitions.
      meta.setTargetService("*.Person");
      assertTrue(meta.invoke());
      assertTrue(meta.getWSDL().contains("<service name=\"*.Person\"/>"));
      assertEquals("definitions", meta.getDocument().getDocumentElement().getTagName());

      // After setTargetSchema(null) no id is sent at all, the service id included, so the call
      // faults and no schema is kept.
      meta.setTargetSchema(null);
      assertFalse(meta.invoke());
      assertEquals("SOAP-ENV:Client", meta.getFaultCode());
      assertNull(meta.getSchema());
    } finally {
      server.stop();
    }
  }
}
