/*
 * Reads product and version details once, at construction, from a properties resource at the
 * classpath root, and exposes them through getters and two formatted strings. When the resource is
 * absent, each value falls back to its own default. When reading the resource fails, every value
 * becomes "n/a". The static check only tells whether the resource exists, so callers can decide
 * whether the build details are worth showing.
 */
package org.pelvatec.puckinstaller.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a BuildInformation.
 */
public class BuildInformation
{
  private final static Logger logger = LoggerFactory.getLogger(BuildInformation.class);

  /**
   * The leading slash makes Class.getResource resolve from the classpath root rather than from
   * this class's package.
   */
  private static String BUILD_INFORMATION_FILE = "/build_information.properties";
  private String productName;
  private String majorRevision;
  private String minorRevision;
  private String buildNumber;
  private String buildDate;
  private String generator;
  private String author;

  /**
   * Instantiates a new BuildInformation.
   */
  public BuildInformation()
  {
    //
    // Properties of this product.
    //
    final Properties productProperties = new Properties();

    try {
      //
      // Load the product properties file.
      //
      if (BuildInformation.class.getResource(BUILD_INFORMATION_FILE) != null) {
        // The try-with-resources closes the stream even when load throws; the IOException then
        // reaches the catch below.
        try (InputStream stream = BuildInformation.class.getResource(BUILD_INFORMATION_FILE).openStream()) {
          productProperties.load(stream);
        }
      }

      //
      // Product name.
      //
      this.productName = productProperties.getProperty("product.name", "PuckInstaller");

      //
      // Product version.
      //
      this.majorRevision = productProperties.getProperty("product.revision.major", "d");

      this.minorRevision = productProperties.getProperty("product.revision.minor", "e");

      this.buildNumber = productProperties.getProperty("product.revision.build", "v");

      this.buildDate = productProperties.getProperty("product.revision.date", "today");

      this.generator = productProperties.getProperty("product.revision.generator", "n/a");

      this.author = productProperties.getProperty("product.revision.author", "n/a");
    }
    catch (final IOException exception) {
      logger.error("Error loading the build.properties file: " + exception.getMessage());
      logger.error(ExceptionUtils.getStackTrace(exception));

      // Every field is set in this branch, so no getter returns null after a failed read.
      this.productName = "n/a";
      this.majorRevision = "n/a";
      this.minorRevision = "n/a";
      this.buildNumber = "n/a";
      this.buildDate = "n/a";
      this.generator = "n/a";
      this.author = "n/a";
    }
  }

  public String author()
  {
    return this.author;
  }

  public String buildDate()
  {
    return this.buildDate;
  }

  public String buildNumber()
  {
    return this.buildNumber;
  }

  public String generator()
  {
    return this.generator;
  }

  public String majorRevision()
  {
    return this.majorRevision;
  }

  public String minorRevision()
  {
    return this.minorRevision;
  }

  public String productName()
  {
    return this.productName;
  }

  @Override
  public String toString()
  {
    // With no resource present this yields "PuckInstaller d.e.v built on today by n/a"; the
    // generator value is never part of it.
    return String.format("%s %s.%s.%s built on %s by %s", this.productName, this.majorRevision, this.minorRevision, this.buildNumber, this.buildDate,
        this.author);
  }

  public String version()
  {
    // Joins the three revision parts with dots, for example "d.e.v" from the defaults, or
    // "n/a.n/a.n/a" after a read failure.
    return String.format("%s.%s.%s", this.majorRevision, this.minorRevision, this.buildNumber);
  }

  /**
   * Indicates if the build information has been generated.
   * 
   * @return true, if is defined
   */
  public static boolean isDefined()
  {
    boolean result;

    // Checks presence only; a file that exists but cannot be parsed still counts as defined.
    result = BuildInformation.class.getResource(BUILD_INFORMATION_FILE) != null;

    return result;
  }
}
