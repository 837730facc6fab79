/*
 * Converts entities to XML bytes and back for three XML media types, using a Jackson XML mapper
 * for ordinary objects and the Scala XML library for Node values. Byte arrays, strings and nodes
 * are written directly without the mapper, and reading picks its path from the requested type.
 */
package com.sksamuel.scala.commons.scalper

import javax.xml.parsers.SAXParserFactory

import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import com.fasterxml.jackson.module.scala.experimental.ScalaObjectMapper
import xml.{Node, XML}

object JacksonXmlMarshaller extends Marshaller {

  private val contentTypes = Set("text/xml", "application/xml", "application/atom+xml")
  override def supports(contentType: String): Boolean = contentTypes.contains(contentType)

  private val xmlMapper = new XmlMapper with ScalaObjectMapper
  xmlMapper.registerModule(DefaultScalaModule)
  override def marshall(entity: Any): Array[Byte] = {
    entity match {
      case bytes: Array[Byte] => bytes
      case str: String => str.getBytes("UTF-8")
      case node: Node => node.toString().getBytes("UTF-8")
      case _ => xmlMapper.writeValueAsBytes(entity.asInstanceOf[Object])
    }
  }

  override def unmarshall[T: Manifest](bytes: Array[Byte]): T = {
    val runtimeClass = manifest[T].runtimeClass
    // Node targets are parsed by Scala XML with a parser from a factory built fresh on each call;
    // a subclass such as Elem fails this exact class check and goes to the Jackson mapper instead.
    if (runtimeClass == classOf[Node])
      XML.withSAXParser(secureParserFactory.newSAXParser()).loadString(new String(bytes, "UTF-8")).asInstanceOf[T]
    else if (runtimeClass == classOf[String])
      new String(bytes, "UTF-8").asInstanceOf[T]
    else
      xmlMapper.readValue[T](bytes)
  }

  // parser factory that does not resolve external entities or DTDs
  private def secureParserFactory: SAXParserFactory = {
    val factory = SAXParserFactory.newInstance()
    factory.setNamespaceAware(false)
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    factory
  }
}
