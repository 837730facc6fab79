package com.sksamuel.scala.commons.scalper

import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.xml.Node

case class Person(name: String, age: Int)

class ScalperTest {

  private val scalper = Scalper.default

  private def text(bytes: Option[Array[Byte]]): String = new String(bytes.get, "UTF-8")

  private def roundTrip[T: Manifest](entity: Any, mediaType: String): T =
    scalper.unmarshall[T](scalper.marshall(entity, mediaType).get, mediaType).get

  @Test def picksAMarshallerByMediaType(): Unit = {
    assertTrue(scalper.supports("application/json"))
    assertEquals("hi", text(scalper.marshall("hi", "text/plain")))
    assertEquals(Some("hi"), scalper.unmarshall[String]("hi".getBytes("UTF-8"), "text/plain"))
  }

  @Test def unknownMediaTypeGivesNothing(): Unit = {
    assertFalse(scalper.supports("application/json; charset=utf-8"))
    assertEquals(None, scalper.marshall("hi", "image/png"))
    assertEquals(None, scalper.unmarshall[String](Array[Byte](1), "image/png"))
  }

  @Test def changesTheSetOfMarshallers(): Unit = {
    object Upper extends Marshaller {
      def supports(mediaType: String): Boolean = mediaType == "text/upper"
      def marshall(entity: Any): Array[Byte] = entity.toString.toUpperCase.getBytes("UTF-8")
      def unmarshall[T: Manifest](bytes: Array[Byte]): T = new String(bytes, "UTF-8").asInstanceOf[T]
    }
    assertEquals("HI", text(scalper.withMarshaller(Upper).marshall("hi", "text/upper")))
    val withoutXml = scalper.withoutMediaType("text/xml")
    assertFalse(withoutXml.supports("application/xml"))
    assertFalse(withoutXml.supports("application/atom+xml"))
    assertTrue(withoutXml.supports("application/json"))
  }

  @Test def json(): Unit = {
    val json = "application/json"
    assertEquals(List(Person("sam", 3)), roundTrip[List[Person]](List(Person("sam", 3)), json))
    assertEquals("{\"age\":3}", text(scalper.marshall(Person(null, 3), json)))
    val lenient = "{name:'sam', age:3, extra:true}".getBytes("UTF-8")
    assertEquals(Some(Person("sam", 3)), scalper.unmarshall[Person](lenient, json))
    assertEquals(Some(List(Person("sam", 3))), scalper.unmarshall[List[Person]](lenient, json))
    val raw = "{not json".getBytes("UTF-8")
    assertSame(raw, scalper.marshall(raw, json).get)
    assertEquals(Some("{not json"), scalper.unmarshall[String](raw, json))
    assertSame(raw, scalper.unmarshall[Array[Byte]](raw, json).get)
  }

  @Test def xml(): Unit = {
    assertEquals(Person("sam", 3), roundTrip[Person](Person("sam", 3), "application/xml"))
    assertEquals("<a><b>1</b></a>", roundTrip[Node](<a><b>1</b></a>, "text/xml").toString)
    assertEquals("<raw/>", roundTrip[String]("<raw/>", "application/atom+xml"))
  }

  @Test def xmlReadsNoExternalEntity(): Unit = {
    val secret = Files.createTempFile("scalper", ".txt")
    Files.write(secret, "SECRET".getBytes("UTF-8"))
    val doc = s"""<?xml version="1.0"?><!DOCTYPE a [<!ENTITY e SYSTEM "${secret.toUri}">]><a>&e;</a>"""
    val node = scalper.unmarshall[Node](doc.getBytes("UTF-8"), "text/xml").get
    assertFalse(node.text.contains("SECRET"))
  }

  @Test def kryo(): Unit = {
    val kryo = "application/kyro"
    assertEquals(Person("sam", 3), roundTrip[Person](Person("sam", 3), kryo))
    val large = Person("x" * 10000, 1)
    assertEquals(large, roundTrip[Person](large, kryo))
    assertEquals(List(1, 2, 3), roundTrip[List[Int]](List(1, 2, 3), kryo))
    assertTrue(scalper.marshall(null, kryo).get.isEmpty)
    val people = (1 to 8).map(i => Person("p" * i, i))
    val threads = people.map(p => new Thread(() => (1 to 2000).foreach(_ => assertEquals(p, roundTrip[Person](p, kryo)))))
    var failures = 0
    threads.foreach(_.setUncaughtExceptionHandler((_, _) => synchronized(failures += 1)))
    threads.foreach(_.start())
    threads.foreach(_.join())
    assertEquals(0, failures)
  }

  @Test def octetStream(): Unit = {
    val octets = "application/octet-stream"
    assertEquals("caf\u00e9", roundTrip[String]("caf\u00e9", octets))
    assertArrayEquals(Array[Byte](1, 2), roundTrip[Array[Byte]](Array[Byte](1, 2), octets))
    assertTrue(scalper.marshall(null, octets).get.isEmpty)
  }

  @Test def formData(): Unit = {
    val form = "x-www-form-urlencoded"
    assertEquals("q=a+b%26c&z=", text(scalper.marshall(Map("q" -> "a b&c", "z" -> null), form)))
    assertEquals("k=v", text(scalper.marshall("k" -> "v", form)))
    assertEquals("a=b", text(scalper.marshall("a=b", form)))
    assertEquals(Map("q" -> "a b&c", "z" -> ""), roundTrip[Map[String, String]](Map("q" -> "a b&c", "z" -> null), form))
    assertEquals(Person("gus lee", 30), roundTrip[Person]("name=gus+lee&age=30", form))
    assertEquals(Map(), roundTrip[Map[String, String]](Map(), form))
    assertEquals(Map("k" -> "v"), roundTrip[Map[String, String]]("k" -> "v", "application/x-www-form-urlencoded"))
  }

  @Test def plainText(): Unit = {
    assertEquals("Person(sam,3)", roundTrip[String](Person("sam", 3), "text/html"))
    assertTrue(scalper.marshall(null, "text/plain").get.isEmpty)
    val raw = Array[Byte](1, 2)
    assertSame(raw, scalper.marshall(raw, "text/plain").get)
  }

  @Test def refusedTypesThrow(): Unit = {
    val bytes = "x".getBytes("UTF-8")
    assertThrows(classOf[UnsupportedOperationException], () => scalper.unmarshall[String](bytes, "application/kyro"))
    assertThrows(classOf[UnsupportedOperationException], () => scalper.marshall(1, "application/octet-stream"))
    assertThrows(classOf[UnsupportedOperationException], () => scalper.unmarshall[Person](bytes, "application/octet-stream"))
    assertThrows(classOf[UnsupportedOperationException], () => scalper.marshall(1, "x-www-form-urlencoded"))
    assertThrows(classOf[UnsupportedOperationException], () => scalper.unmarshall[Person](bytes, "text/plain"))
  }
}
